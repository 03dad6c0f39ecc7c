/*
 * When the last item comes into view, sets the loading flag and calls the listener once. The
 * caller must clear the flag with setLoadingMore(false) after loading, or no further request is
 * made. setIsLoadAll(true) stops requests until it is cleared.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for more items when it is scrolled to its end, unless it is loading already
 * or everything is loaded.
 */
public class AutoLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadingMoreListener {
        void onLoading();
    }

    private OnLoadingMoreListener mListener;
    private boolean mLoadingMore;
    private boolean mLoadAll;
    private boolean mLoadingMoreEnabled = true;

    public AutoLoadMoreListView(Context context) {
        this(context, null);
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onScroll here is the only trigger, so replacing this scroll listener disables loading
        // more.
        setOnScrollListener(this);
    }

    public void setOnLoadingMoreListener(OnLoadingMoreListener listener) {
        mListener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    public void setIsLoadAll(boolean loadAll) {
        mLoadAll = loadAll;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 20 items, first visible 15, 5 visible; 15 + 5 >= 20, so the end is reached.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && mLoadingMoreEnabled && !mLoadingMore && !mLoadAll && mListener != null) {
            // The flag is set before the callback, so onScroll calls during the load don't fire
            // again.
            mLoadingMore = true;
            mListener.onLoading();
        }
    }
}
