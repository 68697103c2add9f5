/*
 * A SlidingDrawer with only the layout-inflation constructor and no behaviour of its own.
 */
package com.meizu.smart.wristband.meizuUI.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The run screen's drawer of figures.
 */
public class MySlidingDrawer extends SlidingDrawer {
    public MySlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
