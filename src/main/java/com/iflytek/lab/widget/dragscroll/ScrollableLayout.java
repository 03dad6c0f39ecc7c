package com.iflytek.lab.widget.dragscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child (the header) scrolls away before the current scrollable
 * container below it scrolls, and comes back once that container is back at its top.
 */
public class ScrollableLayout extends LinearLayout {

    /** Knows the scrollable view that the layout hands the drag to. */
    public static class ScrollableHelper {
        private View mContainer;

        public void setCurrentScrollableContainer(View container) {
            mContainer = container;
        }

        /** Whether the container is at its top (or there is none). */
        public boolean isTop() {
            return mContainer == null || !mContainer.canScrollVertically(-1);
        }
    }

    private final ScrollableHelper mHelper = new ScrollableHelper();
    private final int mTouchSlop;
    private float mLastY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    private int maxScrollY() {
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps the scroll between 0 (header fully shown) and the header's height (header fully
        // hidden); with no children both ends are 0. Example: a 120 px header and scrollTo(0, 300)
        // lands at 120.
        super.scrollTo(x, Math.max(0, Math.min(y, maxScrollY())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mLastY;
            // Moves shorter than the touch slop stay with the children, so taps are not taken.
            // mLastY is not updated here, so dy is measured from the down point.
            if (Math.abs(dy) < mTouchSlop) {
                return false;
            }
            // up while the header shows, or down while the header hides and the container is at its top
            return (dy < 0 && getScrollY() < maxScrollY()) || (dy > 0 && getScrollY() > 0 && mHelper.isTop());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mLastY;
            // mLastY moves on every event, so each scrollBy applies only the change since the
            // previous one.
            mLastY = ev.getY();
            scrollBy(0, (int) -dy);
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
        }
        // Returns true so the layout keeps receiving the rest of a gesture it has taken.
        return true;
    }
}
