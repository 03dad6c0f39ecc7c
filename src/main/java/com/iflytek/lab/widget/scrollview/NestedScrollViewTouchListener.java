package com.iflytek.lab.widget.scrollview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Lets an inner scroll view scroll inside an outer one: while the inner view can still scroll in
 * the drag's direction the outer one keeps off the touch; at the inner view's end the outer one
 * takes over.
 */
public class NestedScrollViewTouchListener implements View.OnTouchListener {
    private final ScrollView mOuter;
    private final ScrollView mInner;
    private float mLastY;

    public NestedScrollViewTouchListener(ScrollView outer, ScrollView inner) {
        mOuter = outer;
        mInner = inner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getRawY();
                // On down the outer view is held off so the first moves reach the inner one.
                mOuter.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y, so the delta does not depend on where the view sits.
                float dy = event.getRawY() - mLastY;
                mLastY = event.getRawY();
                // dragging down scrolls toward the top (-1), dragging up toward the bottom (1)
                boolean innerCanScroll = mInner.canScrollVertically(dy > 0 ? -1 : 1);
                // Once the inner view reaches its end in this direction, the outer view may
                // intercept again.
                mOuter.requestDisallowInterceptTouchEvent(innerCanScroll);
                break;
            default:
                // Up, cancel and any other action release the outer view.
                mOuter.requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returns false so the inner view still handles the event itself.
        return false;
    }
}
