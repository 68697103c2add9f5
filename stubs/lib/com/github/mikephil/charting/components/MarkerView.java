package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: the layout drawn over the highlighted entry, filled by refreshContent.
 */
public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        View content = LayoutInflater.from(context).inflate(layoutResource, this);
        content.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public abstract void refreshContent(Entry e, Highlight highlight);

    public abstract int getXOffset(float xpos);

    public abstract int getYOffset(float ypos);

    /** Draws the marker with its offsets from the point (x, y) of the chart. */
    public void draw(Canvas canvas, float x, float y) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.save();
        canvas.translate(x + getXOffset(x), y + getYOffset(y));
        draw(canvas);
        canvas.restore();
    }
}
