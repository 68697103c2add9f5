/*
 * Draws a rounded track and a round thumb whose diameter is the view's height, and moves the thumb
 * with the finger. A release at the far end marks the view unlocked and calls the listener once.
 * Until reset is called, later releases do nothing and the thumb stays where it was left. A
 * release short of the end snaps the thumb back.
 */
package com.meizu.smart.wristband.meizuUI.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A thumb slid from left to right to confirm; reaching the end tells the listener, letting go
 * before it slides the thumb back.
 */
public class SlideUnlockView extends View {

    public interface OnUnLockListener {
        void setUnLocked(boolean slideUnit);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumb;
    private float downX;
    private boolean unlocked;
    private OnUnLockListener listener;

    public SlideUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        this.listener = listener;
    }

    public void reset() {
        thumb = 0;
        unlocked = false;
        invalidate();
    }

    private float track() {
        // Track length is the width minus the thumb's diameter: a 300 by 60 view gives 240 px of
        // travel.
        return getWidth() - getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(224, 224, 224));
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), getHeight() / 2f, getHeight() / 2f, paint);
        paint.setColor(Color.rgb(97, 207, 218));
        canvas.drawCircle(thumb + getHeight() / 2f, getHeight() / 2f, getHeight() / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the finger's distance from the thumb's left edge, so the thumb does not
                // jump to the finger on the first move.
                downX = event.getX() - thumb;
                break;
            case MotionEvent.ACTION_MOVE:
                thumb = Math.max(0, Math.min(track(), event.getX() - downX));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (thumb >= track() && !unlocked) {
                    unlocked = true;
                    if (listener != null) {
                        listener.setUnLocked(true);
                    }
                } else if (!unlocked) {
                    reset();
                }
                break;
        }
        return true;
    }
}
