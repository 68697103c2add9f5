package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: the line series of a line chart.
 */
public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    @Override
    public float getYMax() {
        return getDataSets().get(0).getYMax();
    }
}
