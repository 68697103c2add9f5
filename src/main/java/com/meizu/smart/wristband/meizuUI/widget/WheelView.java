/*
 * Draws a vertical list of strings centred on the selected index, with offset rows above and below
 * and divider lines around the middle row. A drag shifts the drawing. On release, the drag plus a
 * fling term becomes whole rows for select, which wraps or clamps the index and tells the listener
 * only on a change. Subclasses read and set the protected selection, cyclic flag and colours
 * directly.
 */
package com.meizu.smart.wristband.meizuUI.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: the middle one is selected, offset more show above and below it.
 * Dragging or flinging turns it; each new selection goes to the listener.
 */
public class WheelView extends View {

    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    /**
     * Index of the middle item. setSelection and setItems change it silently; only select tells
     * the listener.
     */
    protected int selected;
    /** Whether the wheel goes round from its last item to its first. */
    protected boolean cyclic;
    protected int labelColor = Color.rgb(160, 160, 160);
    protected int selectColor = Color.rgb(33, 33, 33);
    protected int dividerColor = Color.rgb(41, 182, 246);
    private float drag;
    private float downY;
    private VelocityTracker velocity;
    private OnWheelViewListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = 36 * density;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** How many items show above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = offset;
        // The measured height depends on the offset, so a new layout is requested.
        requestLayout();
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        // Keeps the old selection while it is still in range. With an empty list the bounds give
        // -1 and then 0.
        selected = Math.max(0, Math.min(selected, this.items.size() - 1));
        invalidate();
    }

    public void setSelection(int index) {
        selected = index;
        invalidate();
    }

    public String getSelectedItem() {
        return items.get(selected);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        // Cyclic wheels wrap: with 12 items, -1 becomes 11 and 12 becomes 0. Other wheels clamp to
        // the ends.
        index = cyclic ? Math.floorMod(index, items.size()) : Math.max(0, Math.min(index, items.size() - 1));
        if (index != selected) {
            selected = index;
            if (listener != null) {
                listener.onSelected(selected, items.get(selected));
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One row per visible item: offset 2 gives five rows of 36 dp.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (itemHeight * (offset * 2 + 1)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        // One extra row beyond each side is drawn, so rows entering during a drag are visible.
        for (int i = -offset - 1; i <= offset + 1; i++) {
            int index = cyclic && !items.isEmpty() ? Math.floorMod(selected + i, items.size()) : selected + i;
            if (index >= 0 && index < items.size()) {
                paint.setColor(i == 0 && drag == 0 ? selectColor : labelColor);
                // Adding a third of the text size roughly centres the text's baseline in its row.
                canvas.drawText(items.get(index), getWidth() / 2f, center + i * itemHeight + drag + paint.getTextSize() / 3, paint);
            }
        }
        paint.setColor(dividerColor);
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, paint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The tracker is obtained on each press and recycled on release; the moves between
                // are added after the switch.
                velocity = VelocityTracker.obtain();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                drag = event.getY() - downY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.addMovement(event);
                velocity.computeCurrentVelocity(1000);
                // A fling turns on by a tenth of a second of its speed.
                float moved = drag + velocity.getYVelocity() / 10;
                velocity.recycle();
                drag = 0;
                // Moving down brings earlier items to the middle, hence the subtraction. A drag of
                // 30 px at 400 px/s gives 70 px, about 1.9 rows of 36, which rounds to 2 rows
                // back.
                select(selected - Math.round(moved / itemHeight));
                return true;
        }
        velocity.addMovement(event);
        return true;
    }
}
