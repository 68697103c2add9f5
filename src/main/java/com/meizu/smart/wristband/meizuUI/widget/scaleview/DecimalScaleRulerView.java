/*
 * Sets the ruler's unit and long-tick interval from a power of ten, and relays value changes to
 * its listener.
 */
package com.meizu.smart.wristband.meizuUI.widget.scaleview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A horizontal ruler of decimal values: a tick is a tenth to the power of the factor, with a long
 * tick at each whole value.
 */
public class DecimalScaleRulerView extends RulerView {

    /** Told each new value, under either name. */
    public interface OnValueChangeListener {
        /**
         * By default this forwards to onValueChanged, so a listener may override either method.
         */
        default void onValueChange(float value) {
            onValueChanged(value);
        }

        default void onValueChanged(float value) {
        }
    }

    private OnValueChangeListener listener;

    public DecimalScaleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    public void initViewParam(float defaultValue, float minValue, float maxValue, int factor) {
        // Factor 1 gives a unit of 0.1 and a long tick every 10 ticks, so whole numbers get
        // labels. Factor 0 gives a unit of 1 and a long tick at every tick.
        unit = (float) Math.pow(10, -factor);
        longEvery = (int) Math.pow(10, factor);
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
