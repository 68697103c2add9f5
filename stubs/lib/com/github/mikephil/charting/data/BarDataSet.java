package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: a series of bars, with the share of each slot left empty between them.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private float barSpacePercent = 15;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    @Override
    public float getBarSpacePercent() {
        return barSpacePercent;
    }
}
