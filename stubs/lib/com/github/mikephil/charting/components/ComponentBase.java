package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: a part of a chart that can be turned off and has a text colour.
 */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.GRAY;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
