/*
 * Draws a vertical list of adapter items as a wheel, with the item at the centre counting as
 * selected. The state is mOffset, a pixel offset kept between 0 and (count-1) rows by clamp. Drags
 * change mOffset directly, and flings run a Scroller that computeScroll reads each frame. In both
 * cases settle snaps to the nearest row and reports the index. setAdapter and setCurrentItem move
 * the wheel without notifying the listener.
 */
package com.iflytek.lab.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.iflytek.lab.widget.wheel.adapter.WheelAdapter;
import com.iflytek.lab.widget.wheel.listener.LoopViewGestureListener;
import com.iflytek.lab.widget.wheel.listener.OnItemSelectedListener;

/**
 * A wheel of items: the middle row is the selected one. It is dragged and flung vertically and
 * comes to rest on a row, telling the listener the selected index.
 */
public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final GestureDetector mGestures;
    /**
     * 40dp in pixels; for example, 80 px at density 2, which is the value used in the examples
     * below.
     */
    private final float mRowHeight;
    private WheelAdapter<?> mAdapter;
    private OnItemSelectedListener mListener;
    /** Scroll position in pixels; row i is selected at i * mRowHeight. */
    private float mOffset;
    private float mLastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRowHeight = 40 * density;
        mPaint.setTextSize(16 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mScroller = new Scroller(context);
        mGestures = new GestureDetector(context, new LoopViewGestureListener(this));
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        mAdapter = adapter;
        // Every new adapter starts at its first item.
        setCurrentItem(0);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int index) {
        mScroller.forceFinished(true);
        // The index is clamped into range; for example, index 9 with 5 items gives offset 4 *
        // mRowHeight.
        mOffset = clamp(index * mRowHeight);
        invalidate();
    }

    public int getCurrentItem() {
        // Rounds to the nearest row; for example, offset 130 with 80 px rows gives round(1.625) =
        // 2.
        return Math.round(mOffset / mRowHeight);
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private float clamp(float offset) {
        // With no items the upper bound is 0, so the offset is held at 0.
        return Math.max(0, Math.min(offset, Math.max(0, count() - 1) * mRowHeight));
    }

    /** Flings the wheel with the gesture's vertical velocity. */
    public void scrollBy(float velocityY) {
        // Flings from the current offset. The velocity is negated so that an upward swipe
        // (negative velocityY) moves toward later rows. The range is 0 to the clamped maximum
        // offset.
        mScroller.fling(0, (int) mOffset, 0, (int) -velocityY, 0, 0, 0, (int) clamp(Float.MAX_VALUE));
        invalidate();
    }

    /**
     * Snaps to the row nearest the current offset, then reports it. The report happens even if the
     * index has not changed, but never when the wheel is empty.
     */
    private void settle() {
        mScroller.forceFinished(true);
        int index = getCurrentItem();
        mOffset = clamp(index * mRowHeight);
        invalidate();
        if (mListener != null && count() > 0) {
            mListener.onItemSelected(index);
        }
    }

    @Override
    public void computeScroll() {
        if (!mScroller.isFinished()) {
            if (mScroller.computeScrollOffset()) {
                // The Scroller's position is clamped again so the offset stays within the rows.
                mOffset = clamp(mScroller.getCurrY());
                invalidate();
            }
            // Checked after computeScrollOffset so that the frame that ends the fling also snaps
            // to a row.
            if (mScroller.isFinished()) {
                settle();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the gesture detector consumes skip the manual drag handling below.
        if (mGestures.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the wheel stops any running fling at its current position.
                mScroller.forceFinished(true);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down by d pixels lowers the offset by d, which brings earlier
                // rows toward the centre.
                mOffset = clamp(mOffset - (event.getY() - mLastY));
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If a fling is still running, settle is left to computeScroll when the fling
                // ends.
                if (mScroller.isFinished()) {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly five rows, whatever the parent allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (mRowHeight * VISIBLE_ROWS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        mPaint.setColor(0xFFDDDDDD);
        // These two lines frame the centre row's band, one row high.
        canvas.drawLine(0, center - mRowHeight / 2, getWidth(), center - mRowHeight / 2, mPaint);
        canvas.drawLine(0, center + mRowHeight / 2, getWidth(), center + mRowHeight / 2, mPaint);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < count(); i++) {
            // Row i sits i rows below the centre, shifted up by the offset; for example, with
            // height 400, offset 80 and 80 px rows, row 1 is at y = 200, the centre.
            float y = center + i * mRowHeight - mOffset;
            // Rows more than one row height outside the view are skipped.
            if (y < -mRowHeight || y > getHeight() + mRowHeight) {
                continue;
            }
            // A row counts as selected while it is within half a row of the centre, which is the
            // same row getCurrentItem picks.
            boolean selected = Math.abs(y - center) < mRowHeight / 2;
            mPaint.setColor(selected ? 0xFF333333 : 0xFFAAAAAA);
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(String.valueOf(mAdapter.getItem(i)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }
}
