package com.iflytek.lab.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress: a ring with the done part drawn over it. Its status is the caller's (for
 * example not started, downloading, paused, done); the arc shows while progress is under max.
 */
public class RoundProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;
    private int mStatus;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        // A zero or negative max falls back to 100, which also keeps the sweep from dividing by
        // zero.
        mMax = max <= 0 ? 100 : max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        // postInvalidate lets these setters be called off the UI thread.
        postInvalidate();
    }

    public void setStatus(int status) {
        mStatus = status;
        postInvalidate();
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the smaller side and at least 2 px; 120 px gives 10.
        // Insetting the oval by it keeps the ring inside the view.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(0xFFF05A4A);
        // The arc starts at the top (-90 degrees) and runs clockwise; progress 25 of 100 sweeps 90
        // degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
    }
}
