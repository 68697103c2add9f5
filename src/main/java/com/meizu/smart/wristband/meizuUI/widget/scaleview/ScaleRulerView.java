/*
 * Lets a screen set the ruler's unit, long-tick interval and tick spacing in dp. Value changes go
 * to a listener that may take them as a float or as an int.
 */
package com.meizu.smart.wristband.meizuUI.widget.scaleview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A horizontal ruler of whole values: modeBase a tick, a long tick every modType ticks, ticks
 * lineDivider dp apart.
 */
public class ScaleRulerView extends RulerView {

    /** Told each new value; a listener takes it as a float or as a whole number. */
    public interface OnValueChangeListener {
        default void onValueChange(float value) {
            // The float form truncates toward zero for the int form, so 72.9 becomes 72.
            onValueChange((int) value);
        }

        default void onValueChange(int value) {
        }
    }

    private OnValueChangeListener listener;

    public ScaleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    public void setmModType(int modType) {
        longEvery = modType;
    }

    public void setmModeBase(int modeBase) {
        unit = modeBase;
    }

    public void setmLineDivider(int lineDivider) {
        // Converts dp to pixels: 10 at density 2 gives 20 px.
        spacing = lineDivider * getResources().getDisplayMetrics().density;
    }

    /**
     * Takes the maximum before the minimum, the reverse of setRange.
     */
    public void initViewParam(float defaultValue, float maxValue, float minValue) {
        setRange(defaultValue, minValue, maxValue);
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onValueChange(float value) {
        if (listener != null) {
            listener.onValueChange(value);
        }
    }
}
