/*
 * Extends ListView to draw one extra header view over the rows, pinned at the top and updated as
 * the list scrolls. It registers itself as its own scroll listener, while setOnScrollListener only
 * stores the caller's listener, so every scroll event passes through onScroll and is forwarded.
 * The adapter must implement PinnedHeaderAdapter. controlPinnedHeader asks it for the state of the
 * first visible position, lets it fill the header and then places the header, and dispatchDraw
 * paints it after the rows. Nothing is drawn until setPinnedHeader supplies the header view.
 */
package com.meizu.smart.wristband.meizuUI.sport.l1.runhistory_l1;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/***
 * <p/>
 * 运动记录的列表实现类
 */
@SuppressWarnings("all")
public class XListView extends ListView implements OnScrollListener {

    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400; // 微调时间
    private static final float OFFSET_RADIO = 1.8f; // 放大滚动的数据
    private static final int PULL_LOAD_MORE_DELTA = 50; // 如果手指松动超过一定量
    private Context context;
    private float mLastY = -1;
    private Scroller mScroller; // used for scroll back
    private OnScrollListener mScrollListener; // user's scroll listener
    private boolean mEnablePullLoad; // 开启加载
    private IXListViewListener mListViewListener;
    private int mScrollBack;
    private boolean mPullLoading; // 正在加载标志位
    private PinnedHeaderAdapter mPinnedHeaderAdapter;
    private View mHeaderView;    // 悬浮头部布局
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private int mTotalItemCount;
    private boolean mIsFooterReady = false;
    private boolean mDrawFlag = true;

    /**
     * All three constructors go through initWithContext, so the self-registration as scroll
     * listener happens however the view is created.
     */
    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        this.context = context;
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // super is called because this class's own setOnScrollListener only records a listener;
        // registering itself here is what makes onScroll run.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        // The caller's listener is kept for forwarding and does not replace this view's own
        // registration.
        this.mScrollListener = scrollListener;
    }

    public void setXListViewListener(IXListViewListener l) {
        this.mListViewListener = l;
    }

    private void invokeOnScrolling() {
        // Only listeners that implement OnXScrollListener get the extra callback.
        if (mScrollListener instanceof OnXScrollListener) {
            OnXScrollListener listener = (OnXScrollListener) mScrollListener;
            listener.onXScrolling(this);
        }
    }

    /**
     * 头部悬浮
     */
    public void controlPinnedHeader(int firstVisibleItem) {
        // Without a header view, scroll events leave the drawing unchanged.
        if (mHeaderView == null) {
            return;
        }
        // 当前位置的状态
        int section = firstVisibleItem;
        int inVisibleSection = mPinnedHeaderAdapter.getPinnedHeaderState(section);

        switch (inVisibleSection) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
                // mDrawFlag false makes dispatchDraw skip the header.
                mDrawFlag = false;
                break;
            }
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
                mPinnedHeaderAdapter.configurePinnedHeader(
                    mHeaderView, section, 0);
                mDrawFlag = true;
                // In the visible state the header is pinned at the top edge with its cached
                // measured size.
                mHeaderView.layout(0, 0, mMeasuredWidth, mMeasuredHeight);
                break;
            }
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
                mPinnedHeaderAdapter.configurePinnedHeader(mHeaderView, section, 0);
                mDrawFlag = true;
                // In the pushed-up state the header slides up with the first child's bottom edge:
                // with that bottom at 30 and a header 50 high, y is -20, so the header spans -20
                // to 30 and leaves as the next month's row arrives.
                View firstView = getChildAt(0);
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int headerHeight = mHeaderView.getHeight();
                    int y;
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                    } else {
                        y = 0;
                    }
                    // Layout is repeated only when the top actually changed.
                    if (mHeaderView.getTop() != y) {
                        mHeaderView.layout(0, y, mMeasuredWidth, mMeasuredHeight + y);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super so it sits on top of the rows.
        if (mHeaderView != null && mDrawFlag) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Lays the header out after every list layout and recomputes its state for the current
        // first visible row, so it is right before any scroll happens.
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mMeasuredWidth, mMeasuredHeight);
            controlPinnedHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured with the list's own specs, and its size is cached for the
            // layout calls in controlPinnedHeader and onLayout.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mMeasuredWidth = mHeaderView.getMeasuredWidth();
            mMeasuredHeight = mHeaderView.getMeasuredHeight();
        }
    }

    public interface PinnedHeaderAdapter {

        int PINNED_HEADER_GONE = 0;        // 不显示头部
        int PINNED_HEADER_VISIBLE = 1;    // 当前可见的头部
        int PINNED_HEADER_PUSHED_UP = 2;    // 被推上的头部

        /**
         * Returns one of the three constants above for the given position.
         */
        int getPinnedHeaderState(int position);//传入位置，得到当前状态

        // 设置在指定的位置上的头部以及期望的值
        void configurePinnedHeader(View header, int position, int alpha);
    }

    public void setPinnedHeader(View view) {
        this.mHeaderView = view;
        // requestLayout leads to onMeasure and onLayout, which size and place the new header.
        requestLayout();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // send to user's listener
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public interface IXListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any non-null adapter set here must implement PinnedHeaderAdapter, or the cast throws
        // ClassCastException.
        this.mPinnedHeaderAdapter = (PinnedHeaderAdapter) adapter;
    }

    /**
     * you can listen ListView.OnScrollListener or this one.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }
}
