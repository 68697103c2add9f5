/*
 * Adds nothing to TextView; its only constructor is the one layout inflation calls with an
 * attribute set.
 */
package com.meizu.smart.wristband.meizuUI.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view.
 */
public class BaseTextView extends TextView {
    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
