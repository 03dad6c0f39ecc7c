/*
 * Puts an AutoLoadMoreListView inside the pull-to-refresh base, which builds it through
 * createRefreshableView and asks the two readiness checks before a pull may start. Only pull-down
 * is ever allowed, and only once the list sits at its top.
 */
package com.iflytek.lab.widget.PullToRefreshView;

import android.content.Context;
import android.util.AttributeSet;

import com.iflytek.lab.widget.AutoLoadMoreListView;

public class PullToRefreshLoadMoreListView extends PullToRefreshBase<AutoLoadMoreListView> {
    private static final String TAG = "PullToRefreshProgressWebView";

    /**
     * Constructors chain down with null attributes and a zero default style.
     */
    public PullToRefreshLoadMoreListView(final Context context) {
        this(context, null);
    }

    public PullToRefreshLoadMoreListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLoadMoreListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected AutoLoadMoreListView createRefreshableView(Context context, AttributeSet attrs) {

        // The layout attributes go on to the list, so XML settings apply to it.
        return new AutoLoadMoreListView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // Scroll direction -1 means upward, so false here means nothing is hidden above the first
        // row.
        return !mRefreshableView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullUp() {
        // Pull-up never starts from this wrapper.
        return false;
    }
}
