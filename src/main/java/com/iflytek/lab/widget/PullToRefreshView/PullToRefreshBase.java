/*
 * Lays a text header above a subclass-made view in a vertical LinearLayout and turns vertical
 * drags into pull-down refresh or pull-up load. onInterceptTouchEvent takes the gesture once a
 * drag passes the touch slop in a direction the subclass reports as ready. onTouchEvent then moves
 * the header through top padding, or the view through translationY. A release past the header
 * height sets the refreshing state and calls the listener, and every touch is ignored until the
 * owner calls the matching completion method.
 */
package com.iflytek.lab.widget.PullToRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.R;

/**
 * Wraps a view (made by the subclass) so that pulling it down at its top refreshes it, and
 * pulling it up at its bottom loads more: dragged past the header's height and let go, the
 * listener is told; the owner ends it with onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Called once per qualifying release, after the refreshing state is set; touches stay blocked
     * until the matching completion method runs.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected T mRefreshableView;
    private final TextView mHeader;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private OnRefreshListener<T> mListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mRefreshing;
    private float mLastY = -1;
    private float mOffset;

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 56 dp in pixels, for example 112 px at density 2; this is both the header's height and
        // the pull distance that triggers either action.
        mHeaderHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText(R.string.pull_to_refresh_pull);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        // Runs inside this constructor, so subclass fields set by their own initializers are not
        // yet assigned when it is called.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setHeaderOffset(0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    /** Shows or ends the refreshing state, without telling the listener. */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mHeader.setText(refreshing ? R.string.pull_to_refresh_refreshing : R.string.pull_to_refresh_pull);
        // Refreshing leaves the header fully visible; ending hides it again.
        setHeaderOffset(refreshing ? mHeaderHeight : 0);
    }

    public void onPullDownRefreshComplete() {
        setRefreshing(false);
    }

    public void onPullUpRefreshComplete() {
        // The pull-up path only translated the content, so only the translation is reset here and
        // the header is left as it is.
        mRefreshing = false;
        mRefreshableView.setTranslationY(0);
    }

    /** How much of the header shows: 0 hides it above the top. */
    private void setHeaderOffset(float offset) {
        mOffset = offset;
        // Negative top padding hides the header: offset 0 gives -headerHeight (hidden), and offset
        // headerHeight gives 0 (fully shown).
        setPadding(0, (int) offset - mHeaderHeight, 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                // Intercepts only past the slop and only in a direction the subclass allows, so
                // taps and the child's own scrolling stay with the child.
                if (Math.abs(dy) > mTouchSlop
                        && ((dy > 0 && mPullRefreshEnabled && isReadyForPullDown()) || (dy < 0 && isReadyForPullUp()))) {
                    // Restarting the baseline here makes onTouchEvent measure its first move from
                    // the interception point rather than from the down event.
                    mLastY = ev.getY();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel gives resistance: a 40 px drag moves the header or the
                // view by 20 px.
                float dy = (ev.getY() - mLastY) / 2;
                mLastY = ev.getY();
                // Once the header shows, every move goes to it, so dragging back up shrinks the
                // header (clamped at 0) before any pull-up can start.
                if (mOffset > 0 || (dy > 0 && mPullRefreshEnabled && isReadyForPullDown())) {
                    setHeaderOffset(Math.max(0, mOffset + dy));
                    mHeader.setText(mOffset >= mHeaderHeight ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
                } else if (isReadyForPullUp()) {
                    // The pull-up translation stays at or below 0, and moving back down lessens
                    // it.
                    mRefreshableView.setTranslationY(Math.min(0, mRefreshableView.getTranslationY() + dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel is handled like a release, so it can also start a refresh.
            case MotionEvent.ACTION_CANCEL:
                if (mOffset >= mHeaderHeight) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onPullDownToRefresh(this);
                    }
                } else if (-mRefreshableView.getTranslationY() >= mHeaderHeight) {
                    mRefreshing = true;
                    if (mListener != null) {
                        mListener.onPullUpToRefresh(this);
                    }
                } else {
                    setHeaderOffset(0);
                    mRefreshableView.setTranslationY(0);
                }
                return true;
            default:
                return false;
        }
    }
}
