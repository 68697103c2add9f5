package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: the entries of one series and how they are coloured.
 */
public abstract class DataSet<T extends Entry> {
    protected final List<T> entries;
    private List<Integer> colors = new ArrayList<>();

    /**
     * The label is ignored here; MPAndroidChart keeps it for the legend.
     */
    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getEntries() {
        return entries;
    }

    /** Keeps the list itself: later changes to it recolour the entries. */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** The colour of the entry at the index; the colours repeat. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    /** Values are not written on the chart here. */
    public void setDrawValues(boolean drawValues) {
    }

    /** The highlighted entry only carries the marker here. */
    public void setHighlightEnabled(boolean highlightEnabled) {
    }

    public float getYMax() {
        // All-negative values give 0 here, unlike MPAndroidChart's true maximum.
        float max = 0;
        for (T entry : entries) {
            max = Math.max(max, entry.getVal());
        }
        return max;
    }
}
