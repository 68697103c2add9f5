/*
 * Draws a circular progress ring centred in the view: a pale full ring as the track, then a darker
 * arc whose sweep in degrees is the progress.
 */
package com.meizu.smart.wristband.meizuUI.main.fragment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top by the progress, 0 to 360 degrees.
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // No clamping is done; invalidate makes onDraw run again with the new sweep.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by a full stroke width, and the stroke is centred on its edge, so half
        // a stroke is left as margin.
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        paint.setColor(Color.rgb(224, 242, 241));
        canvas.drawArc(left, top, left + size - 2 * inset, top + size - 2 * inset, 0, 360, false, paint);
        paint.setColor(Color.rgb(38, 166, 154));
        // Starts at -90 degrees, which is the top, and positive sweeps go clockwise; progress 90
        // fills the quarter from the top to the right side.
        canvas.drawArc(left, top, left + size - 2 * inset, top + size - 2 * inset, -90, progress, false, paint);
    }
}
