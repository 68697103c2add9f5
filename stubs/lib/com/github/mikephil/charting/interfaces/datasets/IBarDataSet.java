package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: a series of bars.
 */
public interface IBarDataSet {
    List<BarEntry> getEntries();

    int getColor(int index);

    float getBarSpacePercent();

    float getYMax();
}
