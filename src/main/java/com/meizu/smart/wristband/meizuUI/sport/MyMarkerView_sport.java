/*
 * Chart marker that shows the picked entry's value as a whole number, centred above the touched
 * point.
 */
package com.meizu.smart.wristband.meizuUI.sport;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.meizu.smart.wristband.R;

/**
 * The steps of the picked hour, shown above its bar.
 */
public class MyMarkerView_sport extends MarkerView {

    private final TextView content;

    public MyMarkerView_sport(Context context, int layoutResource) {
        super(context, layoutResource);
        content = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The value is cut to an int, so 1234.7 shows as 1234.
        content.setText(String.valueOf((int) e.getVal()));
    }

    @Override
    public int getXOffset(float xpos) {
        // Shifting left by half its width centres it on the point.
        return -getWidth() / 2;
    }

    @Override
    public int getYOffset(float ypos) {
        // Shifting up by its height puts its bottom edge on the point.
        return -getHeight();
    }
}
