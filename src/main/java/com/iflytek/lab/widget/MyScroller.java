/*
 * Holds one Scroller and forwards scroll calls to it. Changing the interpolator replaces that
 * Scroller, so its position and state are not carried over. Positions should therefore be read
 * only from a scroll started after the change.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose interpolator can be changed between scrolls (null gives the Scroller's own).
 */
public class MyScroller {
    private final Context mContext;
    private Interpolator mInterpolator;
    private Scroller mScroller;

    public MyScroller(Context context) {
        mContext = context;
        mScroller = new Scroller(context);
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    /** Takes effect from the next scroll; a scroll in progress is finished first. */
    public void setInterpolator(Interpolator interpolator) {
        // The same instance, including null twice, keeps the running Scroller and its scroll.
        if (interpolator == mInterpolator) {
            return;
        }
        mInterpolator = interpolator;
        // The old Scroller is stopped and then discarded, so a scroll in progress does not
        // continue on the new one.
        mScroller.forceFinished(true);
        mScroller = new Scroller(mContext, interpolator);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public boolean computeScrollOffset() {
        return mScroller.computeScrollOffset();
    }

    public int getCurrX() {
        return mScroller.getCurrX();
    }

    public int getCurrY() {
        return mScroller.getCurrY();
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public void abortAnimation() {
        mScroller.abortAnimation();
    }
}
