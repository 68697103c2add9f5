/*
 * Adds a getter that returns the index of the wheel's selected text, read straight from the
 * selected field it shares with the wheel.
 */
package com.meizu.smart.wristband.meizuUI.userinfo.wheelView;

import android.content.Context;
import android.util.AttributeSet;

import com.meizu.smart.wristband.meizuUI.widget.WheelView;

/**
 * A wheel of texts that also tells the index of its selection.
 */
public class MyWheelView extends WheelView {

    public MyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelectedIndex() {
        return selected;
    }
}
