/*
 * While the scroll view is at its top and a refreshable view is set, a downward move is left to
 * the child so the pull reaches that view. Other moves scroll as usual. The press position is
 * recorded on each down to tell the direction of later moves.
 */
package com.meizu.smart.wristband.meizuUI.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that holds a pull-to-refresh view: at its top, a pull down is left to that view.
 */
public class ListScrollView extends ScrollView {

    private LinearlayoutRefreshableView listView;
    private float downY;

    public ListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(LinearlayoutRefreshableView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (listView != null && getScrollY() == 0 && event.getY() > downY) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
