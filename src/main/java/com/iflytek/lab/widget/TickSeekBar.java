/*
 * Extends the platform SeekBar with tick marks placed by integer segment weights, a label under
 * each mark, and a bubble above the track. The bubble shows the progress mapped linearly from a
 * minimum to a maximum value, one decimal with an X suffix. n weights give n+1 marks: setTickMarks
 * stores the weights and their cumulative progress positions, and setTickTexts stores and measures
 * the labels. onDraw recomputes the pixel gaps from the current width, draws the marks, then the
 * base track and thumb, then the bubble. An internal listener records drag start and stop and
 * forwards every callback to the listener from setOnSeekChangeListener.
 */
package com.iflytek.lab.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

import com.iflytek.lab.R;
import com.iflytek.lab.util.CommonUtils;

import java.text.DecimalFormat;

/**
 * 带刻度的SeekBar.
 */
@SuppressLint("AppCompatCustomView")
public class TickSeekBar extends SeekBar {
    /**
     * Log Tag.
     */
    private static final String TAG = "TickSeekBar";
    /**
     * 点击事件
     */
    private static final int CLICK_PROGRESS = 2;

    /**
     * 点击时间 200毫秒
     */
    private static final long CLICK_TIME = 200L;

    private float mBubbleTextSize;
    private float mTickMarkTextSize;
    private float mTickMarkDistance;
    private float mBubbleDistance;
    private int mTickMarkTextColor;
    private int mBubbleTextColor;
    private int mBubbleColor;
    /**
     * Segment weights; n weights describe n+1 marks, the first one at the left padding.
     */
    private int[] mTickMarks;
    /**
     * Cumulative progress per mark, length weights+1 starting at 0, computed with getMax() at
     * setTickMarks time.
     */
    private int[] mTickMarkSpaces;
    private long mStartTrackingTime;
    private int mStartTrackingProgress;
    private long mStopTrackingTime;
    private int mStopTrackingProgress;
    /**
     * Label widths; they stay null until texts are set, and while null no bubble is drawn.
     */
    private float[] mTickTextWidths;
    private Drawable mTickMarkDrawable;
    /**
     * One label per mark, so drawing needs at least weights+1 entries.
     */
    private String[] mTickTexts;

    private String mCurrentTickText;

    /**
     * Bubble values at progress 0 and at getMax(); the attribute defaults are 0.5 and 4.0.
     */
    private float mMinTick;
    private float mMaxTick;

    private TextPaint mTextPaint;

    private Paint mBubblePaint;

    private RectF mRectF;

    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    public TickSeekBar(Context context) {
        this(context, null);
    }

    public TickSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // initAttrs must run first, because initPaints reads the bubble color that it sets.
        initAttrs(context, attrs, defStyleAttr);
        initPaints();
        initListener();
    }

    private void initAttrs(
        Context context, AttributeSet attrs, int defStyleAttr) {
        // Dimension defaults are raw pixel values; the TypedArray is recycled after every value,
        // including the two float bounds, has been read.
        TypedArray typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.TickSeekBar, defStyleAttr, 0);
        int resourceId = typedArray.getResourceId(
            R.styleable.TickSeekBar_tick_mark_drawable,
            R.drawable.tick_mark_seekbar);
        mTickMarkDrawable = getResources().getDrawable(resourceId);
        mBubbleTextSize = typedArray.getDimension(
            R.styleable.TickSeekBar_bubble_text_size, 30);
        mBubbleColor = typedArray.getColor(
            R.styleable.TickSeekBar_bubble_color, Color.RED);
        mBubbleTextColor = typedArray.getColor(
            R.styleable.TickSeekBar_bubble_text_color, Color.BLACK);
        mBubbleDistance = typedArray.getDimension(
            R.styleable.TickSeekBar_bubble_distance, 100);
        mTickMarkTextSize = typedArray.getDimension(
            R.styleable.TickSeekBar_tick_mark_text_size, 30);
        mTickMarkTextColor = typedArray.getColor(
            R.styleable.TickSeekBar_tick_mark_text_color, Color.BLACK);
        mTickMarkDistance = typedArray.getDimension(
            R.styleable.TickSeekBar_tick_mark_distance, 50);
        mMinTick = typedArray.getFloat(R.styleable.TickSeekBar_tick_min_value, 0.5f);
        mMaxTick = typedArray.getFloat(R.styleable.TickSeekBar_tick_max_value, 4.0f);
        typedArray.recycle();
    }

    private void initPaints() {
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.BLACK);
        // The text size is fixed at 13dp for both the labels and the bubble text.
        mTextPaint.setTextSize(CommonUtils.dp2px(getContext(), 13f));
        mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBubblePaint.setColor(mBubbleColor);
        mRectF = new RectF();
    }

    private void initListener() {
        // Installs the base listener once; callers attach theirs through setOnSeekChangeListener,
        // so these hooks stay in place.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener
                        .onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mStartTrackingTime = SystemClock.elapsedRealtime();
                mStartTrackingProgress = seekBar.getProgress();
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mStopTrackingTime = SystemClock.elapsedRealtime();
                mStopTrackingProgress = seekBar.getProgress();
                if (Math.abs(mStopTrackingProgress - mStartTrackingProgress)
                    <= 1) {
                }
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Tick marks go under the bar, the base class draws the track and thumb, and the bubble
        // goes on top.
        drawOwnTickMarks(canvas);
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        int progress = getProgress();
        // Relies on mTickTextWidths measured from mTickTexts; with no texts set it stays
        // null and no progress bubble is drawn.
        if (mTickTextWidths == null || mTickTextWidths.length == 0) {
            return;
        }
        // E.g. width 1000, padding 50 on each side, progress 50 of 100 and a 40px first label give
        // 450 + 50 - 20 = 480.
        float progressTextX = (float) (getWidth() - getPaddingLeft() - getPaddingRight())
            * progress / getMax() + getPaddingLeft()
            - mTickTextWidths[0] / 2;
        drawProgressBubble(canvas, progressTextX);
        // White text so it reads on the bubble fill; the tick labels set the color back to black.
        mTextPaint.setColor(0XFFFFFFFF);
        canvas.drawText(
            buildProgressText(progress), progressTextX, mBubbleDistance,
            mTextPaint);
    }

    /**
     * Pill shape: 20px past the first label width on each side and 10px beyond the font top and
     * bottom around the baseline; a radius of half the height rounds the ends.
     */
    private void drawProgressBubble(Canvas canvas, float progressTextX) {
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float v = 20;
        float left = progressTextX + mTickTextWidths[0] + v;
        float padding = 10;
        float top = mBubbleDistance + fontMetrics.top - padding;
        float bottom = mBubbleDistance + fontMetrics.bottom + padding;
        float cornerRadius = (bottom - top) / 2;
        mRectF.set(progressTextX - v, top, left, bottom);
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mBubblePaint);
    }

    private String buildProgressText(int progress) {
        // 当前百分比换算比例（xxx.x）
        float currentTickValue = (mMaxTick-mMinTick) * progress / getMax() + mMinTick;
        mCurrentTickText = new DecimalFormat("##0.0").format(currentTickValue) + "X";
        return mCurrentTickText;
    }

    /**
     * Returns the text of the most recently drawn bubble; null until a bubble has been drawn.
     */
    public String getCurrentTickText(){
        return mCurrentTickText;
    }

    public void setTickMarkDrawableId(int drawableId) {
        // No redraw is requested here, so the new drawable appears at the next draw.
        mTickMarkDrawable = getResources().getDrawable(drawableId);
    }

    // Not named drawTickMarks: AbsSeekBar has a protected method of that name.
    private void drawOwnTickMarks(Canvas canvas) {
        Log.d(TAG, "drawTickMarks: mTickMarkDrawable="+mTickMarkDrawable);
        // Needs at least two weights; the spacing is recomputed from getWidth() on every draw, so
        // it follows size changes.
        if (mTickMarks != null
            && mTickMarkDrawable != null
            && mTickMarks.length > 1) {
            int intrinsicWidth = mTickMarkDrawable.getIntrinsicWidth();
            int intrinsicHeight = mTickMarkDrawable.getIntrinsicHeight();
            // A negative intrinsic size falls back to a half-size of 1; the bounds center the
            // drawable on the origin.
            int halfWidth = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
            int halfHeight = intrinsicHeight >= 0 ? intrinsicHeight / 2 : 1;
            mTickMarkDrawable
                .setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
            int[] tickMarksSpaces = calculateSpacing(mTickMarks);
            int saveCount = canvas.save();
            // Each loop translate adds the next gap, so the marks accumulate from the left padding
            // along the vertical center.
            canvas.translate(getPaddingLeft(), getHeight() / 2);
            for (int i = 0; i < tickMarksSpaces.length; i++) {
                canvas.translate(tickMarksSpaces[i], 0);
                mTickMarkDrawable.draw(canvas);
                // The inner save keeps the label offset from accumulating across ticks.
                int saveCount2 = canvas.save();
                canvas.translate(0, mTickMarkDistance);
                mTextPaint.setColor(Color.BLACK);
                // The index runs up to the weight count, so mTickTexts and mTickTextWidths must
                // cover every mark; half the width centers the label.
                canvas.drawText(
                    mTickTexts[i], -mTickTextWidths[i] / 2, 0,
                    mTextPaint);
                canvas.restoreToCount(saveCount2);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected synchronized void onMeasure(
        int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only label widths are measured here; the pixel gaps come from onDraw.
        measureTickTexts(mTextPaint, mTickTexts);
    }

    private void measureTickTexts(TextPaint textPaint,
        String[] tickStrings) {
        // Null texts leave the previous widths in place; measuring uses mTextPaint, not the
        // argument.
        if (tickStrings != null && textPaint != null) {
            float[] result = new float[tickStrings.length];
            for (int i = 0; i < result.length; i++) {
                String text = tickStrings[i];
                result[i] = mTextPaint.measureText(text);
            }
            mTickTextWidths = result;
        }
    }

    /**
     * Returns weights+1 gaps: 0, then each weight's share of the padded width by integer division.
     * E.g. weights 1, 1, 2 on 800px give 0, 200, 200, 400, so the marks sit at 0, 200, 400 and
     * 800.
     */
    private int[] calculateSpacing(
        int[] tickMarks) {
        int sumOfTicks = sum(tickMarks);
        int realWidth = getWidth() - getPaddingLeft()
            - getPaddingRight();
        int[] result = new int[tickMarks.length + 1];
        result[0] = 0;
        for (int i = 1; i < result.length; i++) {
            result[i] = realWidth * tickMarks[i - 1] / sumOfTicks;
        }
        return result;
    }

    private int sum(int[] tickMarks) {
        // The total must be nonzero for the divisions that use it.
        int result = 0;
        for (int i : tickMarks) {
            result += i;
        }
        return result;
    }

    private void auto(int progress) {
        int minDiff = getMax();
        int lastTickProgress = mTickMarkSpaces[0];
        for (int tickProgress : mTickMarkSpaces) {
            int diff = Math.abs(tickProgress - progress);
            if (diff < minDiff) {
                minDiff = diff;
                lastTickProgress = tickProgress;
            }
        }
        if (Math.abs(minDiff) < 5) {
            setProgress(lastTickProgress);
        }
    }

    public void setTickMarks(int[] tickMarks) {
        // Expects a non-null array. Positions add up each weight's truncated share of getMax();
        // e.g. 1, 1, 2 with max 100 give 0, 25, 50, 100. Nothing is redrawn here, so the marks
        // appear at the next draw.
        mTickMarks = tickMarks;
        mTickMarkSpaces = new int[tickMarks.length + 1];
        mTickMarkSpaces[0] = 0;
        int sumOfTicks = sum(tickMarks);
        for (int i = 0; i < tickMarks.length; i++) {
            mTickMarkSpaces[i + 1] = (int) (
                (float) tickMarks[i]
                    / (float) sumOfTicks * getMax()
                )
                + mTickMarkSpaces[i];
        }
    }

    public void setOnSeekChangeListener(
        OnSeekBarChangeListener onSeekBarChangeListener) {
        // Callers use this rather than setOnSeekBarChangeListener, which would replace the
        // internal listener.
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    public void setTickTexts(String[] tickStrings) {
        // The array is stored without copying and measured right away so that the bubble can show,
        // then the view redraws.
        mTickTexts = tickStrings;
        measureTickTexts(mTextPaint, mTickTexts);
        invalidate();
    }

    public void setMinTick(float minTick) {
        // Used by the bubble at its next draw; no redraw is requested here.
        this.mMinTick = minTick;
    }

    public void setMaxTick(float maxTick) {
        // Like the minimum, this takes effect only when the bubble is next drawn.
        this.mMaxTick = maxTick;
    }
}
