/*
 * Draws a horizontal row of labels centred on the selected index and turns touches into a new
 * index. Moves set a drag offset that shifts the drawing. On release, the gesture counts either as
 * a tap, which selects the label under the finger, or as a drag, which steps by whole item widths.
 * select clamps the index and calls the listener only on a change, whereas setSelectedItem sets it
 * silently.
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
 * A horizontal strip of labels with the selected one in the middle. Dragging moves the selection
 * an item per item width passed; tapping a label selects it. Each new selection goes to the
 * listener.
 */
public class HorizontalPicker extends View {

    public interface OnItemSelected {
        void onItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemWidth;
    private CharSequence[] values = new CharSequence[0];
    private int selected;
    private float downX;
    /**
     * Pixel offset of the current drag. It is nonzero only while the finger moves and is reset to
     * 0 on release.
     */
    private float drag;
    private OnItemSelected listener;

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemWidth = 72 * density;
        paint.setTextSize(15 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValues(CharSequence[] values) {
        this.values = values;
        invalidate();
    }

    public void setSelectedItem(int index) {
        selected = index;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelected listener) {
        this.listener = listener;
    }

    private void select(int index) {
        // Clamps into the array. With no values, the upper bound is -1 and the lower bound then
        // makes the index 0.
        index = Math.max(0, Math.min(values.length - 1, index));
        if (index != selected) {
            selected = index;
            if (listener != null) {
                listener.onItemSelected(selected);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getWidth() / 2f;
        // Covers half the width plus one item on each side, so partly visible labels at the edges
        // are drawn too.
        int side = (int) (center / itemWidth) + 1;
        for (int i = -side; i <= side; i++) {
            int index = selected + i;
            if (index >= 0 && index < values.length) {
                // Only the middle label at rest gets the dark colour; during a drag every label is
                // grey.
                paint.setColor(i == 0 && drag == 0 ? Color.rgb(33, 33, 33) : Color.rgb(158, 158, 158));
                CharSequence value = values[index];
                canvas.drawText(value, 0, value.length(), center + i * itemWidth + drag,
                        getHeight() / 2f + paint.getTextSize() / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                drag = event.getX() - downX;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                float moved = event.getX() - downX;
                drag = 0;
                // A release within a quarter item width of the press counts as a tap. With
                // itemWidth 72, a tap 150 px right of centre rounds to 2 items further on.
                if (Math.abs(moved) < itemWidth / 4) {
                    select(selected + Math.round((event.getX() - getWidth() / 2f) / itemWidth));
                } else {
                    // Dragging left moves to later items, hence the subtraction. A drag of -160 px
                    // with itemWidth 72 rounds to -2, which selects two items further on.
                    select(selected - Math.round(moved / itemWidth));
                }
                break;
        }
        return true;
    }
}
