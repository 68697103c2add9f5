/*
 * Adapts the text wheel to a cyclic-wheel interface. Labels become the wheel's items, and the
 * wheel size becomes the offset above and below the middle row. Colours go into the wheel's
 * protected fields, which its drawing reads. Selection callbacks pass from the wheel's single
 * listener to a label listener with the same index and text.
 */
package com.meizu.smart.wristband.meizuUI.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * A wheel of labels that can go round, index i being label i, with its colours set by the
 * screen. The wheel size is the odd number of labels shown.
 */
public class CycleWheelView extends WheelView {

    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String message) {
            super(message);
        }
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabels(List<String> labels) {
        setItems(labels);
    }

    public void setWheelSize(int size) throws CycleWheelViewException {
        if (size < 3 || size % 2 == 0) {
            throw new CycleWheelViewException("Wheel size must be an odd number of at least 3");
        }
        // Size 5 gives an offset of 2, so two labels show above the middle and two below. Even
        // sizes and sizes under 3 are rejected because the middle row needs equal rows on each
        // side.
        setOffset(size / 2);
    }

    public void setCycleEnable(boolean enable) {
        cyclic = enable;
    }

    public void setAlphaGradual(float alpha) {
    }

    public void setDivider(int color, int width) {
        dividerColor = color;
    }

    public void setSolid(int unselectedColor, int selectedColor) {
        setBackgroundColor(unselectedColor);
    }

    public void setLabelColor(int color) {
        labelColor = color;
    }

    public void setLabelSelectColor(int color) {
        selectColor = color;
    }

    public int getSelection() {
        return selected;
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        // Replaces any earlier wheel listener, since the wheel holds only one.
        setOnWheelViewListener(new OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                listener.onItemSelected(selectedIndex, item);
            }
        });
    }
}
