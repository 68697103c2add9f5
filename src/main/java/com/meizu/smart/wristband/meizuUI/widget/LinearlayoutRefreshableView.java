/*
 * A vertical layout with a text header inserted as its first child at height 0. Pulling down grows
 * the header, and releasing past the threshold starts a refresh. onInterceptTouchEvent takes the
 * gesture from the children once the finger has moved down more than the touch slop. onTouchEvent
 * then sizes the header from the finger's travel. While refreshing, touches are ignored until
 * finishRefreshing collapses the header. refreshManual goes straight to the refreshing state.
 */
package com.meizu.smart.wristband.meizuUI.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.smart.wristband.R;

/**
 * A column whose content can be pulled down to refresh: past the threshold the header says it is
 * refreshing and the refresh listener is told; finishRefreshing closes the header and tells the
 * finish listener. The pull layout index picks the header's hint: 1 asks to bind a band, 2 to
 * pull to sync.
 */
public class LinearlayoutRefreshableView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshFinishListener {
        void onRefreshFinish();
    }

    private final TextView header;
    private final int threshold;
    private final int touchSlop;
    private PullToRefreshListener refreshListener;
    private OnRefreshFinishListener finishListener;
    private int pullLayoutIndex = 2;
    private boolean refreshing;
    private float downY;

    public LinearlayoutRefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The threshold is 64 dp in pixels, and the header grows to at most twice that.
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setPullLayoutIndex(int index) {
        pullLayoutIndex = index;
    }

    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        refreshListener = listener;
    }

    public void setOnRefreshFinishListener(OnRefreshFinishListener listener, int id) {
        finishListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Refreshes as if pulled. */
    public void refreshManual() {
        // Does nothing while a refresh is running, so the refresh listener is not told twice.
        if (!refreshing) {
            setHeaderHeight(threshold);
            startRefreshing();
        }
    }

    public void finishRefreshing() {
        // Tells the finish listener even when no refresh was running.
        refreshing = false;
        setHeaderHeight(0);
        if (finishListener != null) {
            finishListener.onRefreshFinish();
        }
    }

    private void startRefreshing() {
        refreshing = true;
        header.setText(R.string.refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        // Only downward moves larger than the slop are taken, and never while refreshing, so taps
        // and upward scrolls still reach the children.
        return !refreshing && event.getY() - downY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A refresh in progress ignores touches, so only finishRefreshing can close the header.
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The header height is half the finger's travel. A 150 px pull gives 75, which at
                // density 1 is past the threshold of 64 and shows the release hint.
                int pulled = (int) Math.max(0, (event.getY() - downY) / 2);
                header.setText(pulled >= threshold ? R.string.release_to_sync
                        : pullLayoutIndex == 1 ? R.string.pull_bind_first : R.string.pull_to_sync);
                setHeaderHeight(Math.min(pulled, threshold * 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release is decided by the height set on the last move. A height at or over
                // the threshold snaps to exactly the threshold and starts refreshing; anything
                // less closes the header.
                if (header.getLayoutParams().height >= threshold) {
                    setHeaderHeight(threshold);
                    startRefreshing();
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        return false;
    }
}
