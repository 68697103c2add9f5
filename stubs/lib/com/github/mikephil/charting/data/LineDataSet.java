package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: a series drawn as a line, straight or smoothed, optionally filled below.
 */
public class LineDataSet extends DataSet<Entry> {
    private boolean cubic;
    private boolean drawCircles = true;
    private float circleSize = 4;
    private float lineWidth = 1;
    private boolean filled;
    private int fillColor;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawCubic(boolean cubic) {
        this.cubic = cubic;
    }

    public boolean isDrawCubicEnabled() {
        return cubic;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    /** Circles are drawn solid here. */
    public void setDrawCircleHole(boolean circleHole) {
    }

    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return filled;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    /** No highlight lines are drawn here. */
    public void setDrawHighlightIndicators(boolean highlightIndicators) {
    }

    /**
     * The colour is ignored in this stub; MPAndroidChart uses it for the highlight lines.
     */
    public void setHighLightColor(int highLightColor) {
    }
}
