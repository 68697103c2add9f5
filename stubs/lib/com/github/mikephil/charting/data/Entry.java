package com.github.mikephil.charting.data;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: one value at an x index, with optional data.
 */
public class Entry {
    private final float val;
    private final int xIndex;
    private final Object data;

    public Entry(float val, int xIndex) {
        this(val, xIndex, null);
    }

    public Entry(float val, int xIndex, Object data) {
        this.val = val;
        this.xIndex = xIndex;
        this.data = data;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    public Object getData() {
        return data;
    }
}
