/*
 * The vertical ruler, keeping the default unit of 1 and a long tick every 10 ticks, and relaying
 * each value to its listener. Dragging up raises the value.
 */
package com.meizu.smart.wristband.meizuUI.widget.scaleview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A vertical ruler of whole values, one a tick.
 */
public class VericalScaleRulerView extends RulerView {

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    private OnValueChangeListener listener;

    public VericalScaleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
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
