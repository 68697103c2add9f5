package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: an axis: its line, grid, labels and their colours.
 */
public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.LTGRAY;
    private float dashLength;

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    /**
     * The space length and phase are ignored in this stub, which keeps only the dash length;
     * MPAndroidChart builds its dash effect from all three.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        dashLength = lineLength;
    }

    public float getDashLength() {
        return dashLength;
    }
}
