package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: the x labels and the series of a chart.
 */
public abstract class ChartData<T> {
    private final List<String> xVals;
    private final List<T> dataSets;

    protected ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** Values are not written on the chart here. */
    public void setDrawValues(boolean drawValues) {
    }

    public abstract float getYMax();
}
