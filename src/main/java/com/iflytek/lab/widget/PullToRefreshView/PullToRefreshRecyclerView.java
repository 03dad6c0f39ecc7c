/*
 * Wraps a support-library RecyclerView in the pull-to-refresh base and lets both gestures start:
 * pull-down at the top of the content, pull-up at its bottom.
 */
package com.iflytek.lab.widget.PullToRefreshView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {
    private static final String TAG = "PullToRefreshProgressWebView";

    public PullToRefreshRecyclerView(final Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshRecyclerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout attributes are forwarded so XML settings reach the list.
        RecyclerView recyclerView = new RecyclerView(context, attrs);

        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullUp() {
        // Direction 1 tests scrolling down, so a list shorter than the view is ready for both
        // pulls at once.
        return !mRefreshableView.canScrollVertically(1);
    }
}
