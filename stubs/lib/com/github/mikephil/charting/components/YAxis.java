package com.github.mikephil.charting.components;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: a y axis: its range (fixed, or from the data), label count and space below.
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private Float axisMax;
    private Float axisMin;
    private boolean startAtZero = true;
    private int labelCount = 6;
    private float spaceBottom = 10;

    public void setAxisMaxValue(float max) {
        axisMax = max;
    }

    public void setAxisMinValue(float min) {
        axisMin = min;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    /**
     * This stub ignores force and takes any count; MPAndroidChart clamps the count to 2 through
     * 25.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /**
     * The position is ignored in this stub; MPAndroidChart stores it and can draw labels inside
     * the chart.
     */
    public void setPosition(YAxisLabelPosition position) {
    }

    public void setDrawTopYLabelEntry(boolean drawTop) {
    }

    /** The top of the axis: the fixed one, else the data's highest value. */
    public float getAxisMax(float dataMax) {
        return axisMax != null ? axisMax : dataMax;
    }

    /** The bottom of the axis: the fixed one, else 0 or just under the data. */
    public float getAxisMin(float dataMin) {
        if (axisMin != null) {
            return axisMin;
        }
        return startAtZero ? 0 : dataMin - Math.abs(dataMin) * spaceBottom / 100;
    }
}
