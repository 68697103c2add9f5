package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: the bar series of a bar chart.
 */
public class BarData extends ChartData<IBarDataSet> {
    public BarData(List<String> xVals, List<? extends IBarDataSet> dataSets) {
        super(xVals, (List<IBarDataSet>) dataSets);
    }

    @Override
    public float getYMax() {
        // All-negative values give 0 here; MPAndroidChart returns their true maximum.
        float max = 0;
        for (IBarDataSet set : getDataSets()) {
            max = Math.max(max, set.getYMax());
        }
        return max;
    }
}
