/*
 * Adds nothing to Button; only the constructor used by layout inflation is declared.
 */
package com.meizu.smart.wristband.meizuUI.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button.
 */
public class BaseButton extends Button {
    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
