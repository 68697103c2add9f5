package com.github.mikephil.charting.components;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: the x axis, with its labels every (skip + 1) entries.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /**
         * MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE, missing here.
         */
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private int labelsToSkip;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setLabelsToSkip(int labelsToSkip) {
        this.labelsToSkip = labelsToSkip;
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }
}
