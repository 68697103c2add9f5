/*
 * Holds the drawing and gesture logic shared by the rulers. Ticks are spacing pixels apart, each
 * tick is worth unit, and the current value sits in the middle under a fixed mark. Subclasses set
 * unit, longEvery and spacing, call setRange, and receive each change through onValueChange. A
 * drag maps pixel travel to a value measured from the press value. On release, the speed goes to
 * fling, which keeps calling moveTo until the speed drops below one tick spacing per second.
 */
package com.meizu.smart.wristband.meizuUI.widget.scaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * A ruler that slides under a fixed mark: dragging moves the value a unit per tick passed, and a
 * fling goes on sliding while it slows down. Each new value goes to onValueChange.
 */
abstract class RulerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean vertical;
    protected float unit = 1;
    protected int longEvery = 10;
    /**
     * Pixels between neighbouring ticks; 8 dp unless a subclass changes it.
     */
    protected float spacing;
    private float value;
    private float min;
    private float max = 100;
    private float downPosition;
    private float downValue;
    private VelocityTracker velocity;

    RulerView(Context context, AttributeSet attrs, boolean vertical) {
        super(context, attrs);
        this.vertical = vertical;
        spacing = 8 * getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    protected abstract void onValueChange(float value);

    protected void setRange(float value, float min, float max) {
        this.min = min;
        this.max = max;
        // The start value is clamped but not rounded to a unit, and onValueChange is not called
        // for it.
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
    }

    private void moveTo(float newValue) {
        // Clamps, then rounds to a whole number of units: with unit 0.1, 65.37 becomes 65.4. The
        // listener is called only when the rounded value differs from the current one.
        newValue = Math.round(Math.max(min, Math.min(max, newValue)) / unit) * unit;
        if (newValue != value) {
            value = newValue;
            invalidate();
            onValueChange(value);
        }
    }

    private float position(MotionEvent event) {
        return vertical ? event.getY() : event.getX();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float length = vertical ? getHeight() : getWidth();
        float breadth = vertical ? getWidth() : getHeight();
        // Finds the tick indices half a view length either side of the value. A 400 px ruler with
        // 8 px spacing and unit 1 at value 50 spans ticks 25 to 75.
        int first = (int) Math.floor((value - length / 2 / spacing * unit) / unit);
        int last = (int) Math.ceil((value + length / 2 / spacing * unit) / unit);
        paint.setColor(Color.rgb(150, 150, 150));
        for (int tick = first; tick <= last; tick++) {
            float tickValue = tick * unit;
            if (tickValue < min || tickValue > max) {
                continue;
            }
            float at = length / 2 + (tickValue - value) / unit * spacing;
            // A tick is long when its index, not its value, is a multiple of longEvery.
            boolean isLong = tick % longEvery == 0;
            float size = breadth * (isLong ? 0.4f : 0.2f);
            if (vertical) {
                canvas.drawLine(0, at, size, at, paint);
            } else {
                canvas.drawLine(at, 0, at, size, paint);
            }
            if (isLong) {
                // Fractional units show one decimal place; whole units show integers.
                String label = unit < 1 ? String.valueOf(Math.round(tickValue * 10) / 10f) : String.valueOf((int) tickValue);
                canvas.drawText(label, vertical ? breadth * 0.7f : at, vertical ? at : breadth * 0.7f, paint);
            }
        }
        paint.setColor(Color.rgb(41, 182, 246));
        if (vertical) {
            canvas.drawLine(0, length / 2, breadth * 0.5f, length / 2, paint);
        } else {
            canvas.drawLine(length / 2, 0, length / 2, breadth * 0.5f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the drag is the ruler's, not the pager's around it
                getParent().requestDisallowInterceptTouchEvent(true);
                velocity = VelocityTracker.obtain();
                downPosition = position(event);
                downValue = value;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging right lowers the value: 40 px at 8 px spacing and unit 1 moves 5 below
                // the press value.
                moveTo(downValue - (position(event) - downPosition) / spacing * unit);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.addMovement(event);
                velocity.computeCurrentVelocity(1000);
                fling(vertical ? velocity.getYVelocity() : velocity.getXVelocity());
                velocity.recycle();
                return true;
        }
        velocity.addMovement(event);
        return true;
    }

    /** Slides on at the speed (px/s), losing a tenth of it every 16 ms. */
    private void fling(final float speed) {
        // Each step moves 16 ms of travel and schedules the next step at 90% of the speed. At 8 px
        // spacing, 1000 px/s moves 2 ticks, then goes on at 900 px/s.
        if (Math.abs(speed) < spacing) {
            return;
        }
        moveTo(value - speed * 0.016f / spacing * unit);
        postDelayed(() -> fling(speed * 0.9f), 16);
    }
}
