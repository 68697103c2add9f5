/*
 * Draws a red cross in place of the hook, keeping the base class's circle and frame timing.
 */
package com.meizu.smart.wristband.meizuUI.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Draws a circle with a cross in it, stroke by stroke, once it is made visible; when the mark is whole it
 * tells its listener.
 */
public class DrawErrorView extends DrawHookView {

    public DrawErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int markColor() {
        return Color.rgb(229, 57, 53);
    }

    @Override
    protected void drawMark(Canvas canvas, float size, float fraction) {
        // The top-left to bottom-right diagonal grows over the first half of the fraction, so at
        // 0.25 it reaches the centre; the other diagonal grows over the second half.
        float first = Math.min(1, fraction * 2);
        canvas.drawLine(size * 0.3f, size * 0.3f, size * (0.3f + 0.4f * first), size * (0.3f + 0.4f * first), paint);
        if (fraction > 0.5f) {
            float second = (fraction - 0.5f) * 2;
            canvas.drawLine(size * 0.7f, size * 0.3f, size * (0.7f - 0.4f * second), size * (0.3f + 0.4f * second), paint);
        }
    }
}
