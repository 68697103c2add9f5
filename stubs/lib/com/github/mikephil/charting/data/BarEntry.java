package com.github.mikephil.charting.data;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: the value of one bar.
 */
public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    public BarEntry(float val, int xIndex, Object data) {
        super(val, xIndex, data);
    }
}
