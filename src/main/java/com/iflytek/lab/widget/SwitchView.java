package com.iflytek.lab.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track (the open colour when on, the default colour when off) and
 * a round thumb. A tap toggles it when it can toggle, and tells the listener.
 */
public class SwitchView extends View implements View.OnClickListener {

    public interface OnStateChangedListener {
        void switchState(SwitchView view, boolean isOpen);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOpened;
    private boolean mCanToggle = true;
    private int mOpenColor = 0xFF4CD964;
    private int mThumbColor = 0xFFFFFFFF;
    private int mDefaultColor = 0xFFE5E5E5;
    private OnStateChangedListener mListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    /**
     * Setting the state from code does not call the listener.
     */
    public void setOpened(boolean opened) {
        mOpened = opened;
        invalidate();
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void setCanToggle(boolean canToggle) {
        mCanToggle = canToggle;
    }

    /** Colour of the track when on, and of the thumb. */
    public void setColor(int openColor, int thumbColor) {
        mOpenColor = openColor;
        mThumbColor = thumbColor;
        invalidate();
    }

    /** Colour of the track when off. */
    public void defaultColor(int color) {
        mDefaultColor = color;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    /** A click listener set from outside replaces the toggling, as View does. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Null restores the toggling instead of clearing the click handler.
        super.setOnClickListener(l == null ? this : l);
    }

    @Override
    public void onClick(View v) {
        // While toggling is off, taps do nothing and the listener is not called.
        if (!mCanToggle) {
            return;
        }
        // The listener is told after the change, with the new state.
        setOpened(!mOpened);
        if (mListener != null) {
            mListener.switchState(this, mOpened);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        mRect.set(0, 0, w, h);
        mPaint.setColor(mOpened ? mOpenColor : mDefaultColor);
        // A corner radius of h/2 makes the ends of the track half-circles.
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        mPaint.setColor(mThumbColor);
        // The thumb leaves a margin of h/16 inside the track; h 32 gives r 14.
        float r = h / 2 - h / 16;
        // The thumb centre sits h/2 in from the end for its state; it jumps between ends without
        // animation.
        canvas.drawCircle(mOpened ? w - h / 2 : h / 2, h / 2, r, mPaint);
    }
}
