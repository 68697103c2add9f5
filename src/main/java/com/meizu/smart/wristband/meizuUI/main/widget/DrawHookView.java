/*
 * Animates a mark over STEPS frames: the circle sweeps from the top in the first half, then the
 * mark is drawn in the second half; subclasses change its shape and colour through drawMark and
 * markColor. Becoming visible starts the frames once, and the listener hears once when they end.
 */
package com.meizu.smart.wristband.meizuUI.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a circle with a hook in it, stroke by stroke, once it is made visible; when the mark is
 * whole it tells its listener.
 */
public class DrawHookView extends View {

    public interface OnDrawCompleteListener {
        void onDrawComplete();
    }

    private static final int STEPS = 30;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDrawCompleteListener listener;
    private int step;

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(markColor());
    }

    protected int markColor() {
        return Color.rgb(41, 182, 96);
    }

    public void setOnDrawCompleteListener(OnDrawCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float progress = (float) step / STEPS;
        // The 3 px inset is half the 6 px stroke, so the circle stays inside the view.
        canvas.drawArc(3, 3, size - 3, size - 3, -90, 360 * Math.min(1, progress * 2), false, paint);
        // Step 24 gives progress 0.8, so the mark gets fraction 0.6: the first stroke whole and a
        // fifth of the second.
        if (progress > 0.5f) {
            drawMark(canvas, size, (progress - 0.5f) * 2);
        }
    }

    /** Once shown, the mark is drawn in STEPS frames of 16 ms. */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Starts only from step 0, so the animation plays once per view; later visibility changes
        // do nothing, as step stays at STEPS.
        if (visibility == VISIBLE && step == 0) {
            post(drawing);
        }
    }

    private final Runnable drawing = new Runnable() {
        @Override
        public void run() {
            step++;
            invalidate();
            if (step < STEPS) {
                postDelayed(this, 16);
            } else if (listener != null) {
                // The listener is cleared before it is called, so it fires once; a listener set
                // inside the callback is kept.
                OnDrawCompleteListener done = listener;
                listener = null;
                done.onDrawComplete();
            }
        }
    };

    /** Draws the share of the mark that the fraction gives (0 to 1) in a square of the size. */
    protected void drawMark(Canvas canvas, float size, float fraction) {
        float first = Math.min(1, fraction * 2);
        // The hook is two strokes joined at (0.45, 0.7) of the size: a short one down-right, then
        // a longer one up-right.
        canvas.drawLine(size * 0.25f, size * 0.5f, size * (0.25f + 0.2f * first), size * (0.5f + 0.2f * first), paint);
        if (fraction > 0.5f) {
            float second = (fraction - 0.5f) * 2;
            canvas.drawLine(size * 0.45f, size * 0.7f, size * (0.45f + 0.3f * second), size * (0.7f - 0.35f * second), paint);
        }
    }
}
