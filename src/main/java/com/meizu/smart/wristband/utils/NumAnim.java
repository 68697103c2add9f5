/*
 * Animates whole numbers between the two values over 800 ms and writes each frame's value into the
 * view as text; the view is held until the animation ends.
 */
package com.meizu.smart.wristband.utils;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Counts a number shown in a text view up or down to its new value.
 */
public class NumAnim {

    public static void startAnim(TextView view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(800);
        animator.addUpdateListener(animation -> view.setText(String.valueOf(animation.getAnimatedValue())));
        animator.start();
    }
}
