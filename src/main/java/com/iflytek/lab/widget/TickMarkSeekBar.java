/*
 * Extends the platform SeekBar with tick marks placed by value, a label under each mark, and a
 * rounded bubble above the track that shows the progress mapped onto the tick value range, with
 * one decimal and an X suffix. setTickMarks copies the marks, turns each into a progress position,
 * measures the label widths and requests layout. onMeasure then converts the value gaps into pixel
 * gaps across the padded width, and drawOwnTickMarks reads those gaps. onDraw paints the marks
 * first, then the base track and thumb, then the bubble. An internal change listener records
 * progress and time at drag start and stop, and forwards every callback to the listener set
 * through setOnSeekChangeListener.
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
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 带刻度的SeekBar.
 */
@SuppressLint("AppCompatCustomView")
public class TickMarkSeekBar extends SeekBar {
    /**
     * Log Tag.
     */
    private static final String TAG = "TickMarkSeekBar";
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
    /**
     * Vertical offset in pixels from the track's center line down to each tick label's baseline;
     * the default is 50.
     */
    private float mTickMarkDistance;
    /**
     * Y coordinate of the bubble text baseline, measured from the view top; the bubble rectangle
     * is built around it.
     */
    private float mBubbleDistance;
    private int mTickMarkTextColor;
    private int mBubbleTextColor;
    private int mBubbleColor;
    /**
     * Progress value of each tick, parallel to mTickMarks, computed in setTickMarks from the value
     * spread and the getMax() value at that time.
     */
    private int[] mTickMarkSpaces;
    private long mStartTrackingTime;
    private int mStartTrackingProgress;
    private long mStopTrackingTime;
    private int mStopTrackingProgress;
    /**
     * Measured label width for each tick, in the same order and length as mTickMarks; entry 0 also
     * sets the bubble width.
     */
    private float[] mTickTextWidths;
    private Drawable mTickMarkDrawable;
    /**
     * The view's own copy of the marks, expected in ascending value order, because the first and
     * last entries bound the bubble's value range. It is never null.
     */
    private List<TickMark> mTickMarks = new ArrayList<>();

    private String mCurrentTickText;

    /**
     * Pixel gap from each mark to the previous one, with the first entry 0; rebuilt in onMeasure,
     * and drawing adds the gaps up.
     */
    private int[] mTickSpacing;

    private TextPaint mTextPaint;

    private Paint mBubblePaint;

    private RectF mRectF;

    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    public TickMarkSeekBar(Context context) {
        this(context, null);
    }

    public TickMarkSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickMarkSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * initAttrs must run first, because initPaints reads the bubble color that it sets.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        initAttrs(context, attrs, defStyleAttr);
        initPaints();
        initListener();
    }

    private void initAttrs(
        Context context, AttributeSet attrs, int defStyleAttr) {
        // Dimension defaults here are raw pixel values; the TypedArray is recycled only after
        // every value has been copied out.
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
        typedArray.recycle();
    }

    private void initPaints() {
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.BLACK);
        // The text size is fixed at 13dp and is shared by the tick labels and the bubble text.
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
                // Snapshots the time and progress at drag start so that onStopTrackingTouch can
                // compare them.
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
        // Order matters: tick marks go under the bar, the base class draws the track and thumb,
        // and the bubble goes on top.
        drawOwnTickMarks(canvas);
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // Maps progress onto the padded width, then shifts left by half the first label width;
        // e.g. width 1000, padding 50 on each side, progress 50 of max 100 and a 40px label give
        // 450 + 50 - 20 = 480.
        if (!ListUtils.isEmpty(mTickMarks)) {
            // mTickTextWidths is filled in onMeasure and in setTickMarks.
            int progress = getProgress();
            // 当前的TickText会取第一个
            float progressTextX = (float) (getWidth() - getPaddingLeft() - getPaddingRight())
                * progress / getMax() + getPaddingLeft()
                - mTickTextWidths[0] / 2;
            drawProgressBubble(canvas, progressTextX);
            // White text so it reads on the bubble fill; the next tick pass sets the color back to
            // black.
            mTextPaint.setColor(0XFFFFFFFF);
            canvas.drawText(
                buildProgressText(progress), progressTextX, mBubbleDistance,
                mTextPaint);
        }
    }

    /**
     * Pill shape: it extends 20px past the label width on each side, and 10px above the font top
     * and below the font bottom around baseline mBubbleDistance. A radius of half the height fully
     * rounds the ends.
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

    /**
     * Interpolates between the first and last tick values rather than the min and max; e.g. 0.5
     * and 4.0 with progress 40 of 100 give 0.5 + 3.5 * 0.4 = 1.9, shown as "1.9X". The text is
     * also kept in mCurrentTickText.
     */
    private String buildProgressText(int progress) {
        // 当前百分比换算比例（xxx.x）
        float lastTickValue = mTickMarks.get(mTickMarks.size() - 1).mValue;
        float firstTickValue = mTickMarks.get(0).mValue;
        float currentTickValue = firstTickValue + (lastTickValue - firstTickValue) * progress / getMax();
        mCurrentTickText = new DecimalFormat("##0.0").format(currentTickValue) + "X";
        return mCurrentTickText;
    }

    // Not named drawTickMarks: AbsSeekBar has a protected method of that name.
    private void drawOwnTickMarks(Canvas canvas) {
        // Needs at least two marks and a drawable; mTickSpacing from onMeasure must match
        // mTickMarks in length.
        if (ListUtils.size(mTickMarks) > 1
            && mTickMarkDrawable != null) {
            Log.d(TAG, "drawTickMarks: mTickMarkDrawable="+mTickMarkDrawable);
            int intrinsicWidth = mTickMarkDrawable.getIntrinsicWidth();
            int intrinsicHeight = mTickMarkDrawable.getIntrinsicHeight();
            // A negative intrinsic size, meaning the drawable has no fixed size, falls back to a
            // half-size of 1, which gives a 2px square. The bounds center the drawable on the
            // origin.
            int halfWidth = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
            int halfHeight = intrinsicHeight >= 0 ? intrinsicHeight / 2 : 1;
            mTickMarkDrawable
                .setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
            // Starts at the left padding on the vertical center; each loop translate adds the next
            // gap, so positions accumulate along the track.
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), getHeight() / 2);
            for (int i = 0; i < mTickSpacing.length; i++) {
                canvas.translate(mTickSpacing[i], 0);
                mTickMarkDrawable.draw(canvas);
                // The inner save keeps the downward label offset from piling up from one tick to
                // the next.
                int saveCount2 = canvas.save();
                canvas.translate(0, mTickMarkDistance);
                mTextPaint.setColor(Color.BLACK);
                // Subtracting half the measured width centers each label under its mark.
                canvas.drawText(
                    mTickMarks.get(i).mText, -mTickTextWidths[i] / 2, 0,
                    mTextPaint);
                canvas.restoreToCount(saveCount2);
            }
            canvas.restoreToCount(saveCount);
        } else {
            Logging.d(TAG, "");
        }
    }

    @Override
    protected synchronized void onMeasure(
        int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that getMeasuredWidth is valid inside calculateSpacing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureTickTexts(mTextPaint, mTickMarks);
        // 获取tick间隔
        if (ListUtils.isNotEmpty(mTickMarks)) {
            mTickSpacing = calculateSpacing(mTickMarks);
        } else {
            mTickSpacing = new int[0];
        }
    }

    /**
     * Measures with mTextPaint; the textPaint argument is only checked for null. An empty list
     * gives an empty array.
     */
    private void measureTickTexts(TextPaint textPaint,
        List<TickMark> tickMarks) {
        if (ListUtils.isNotEmpty(tickMarks) && textPaint != null) {
            float[] result = new float[tickMarks.size()];
            for (int i = 0; i < result.length; i++) {
                String text = tickMarks.get(i).mText;
                result[i] = mTextPaint.measureText(text);
            }
            mTickTextWidths = result;
        } else {
            mTickTextWidths = new float[0];
        }
    }

    /**
     * Each entry is the gap from the previous value to the current one, scaled onto the padded
     * width and truncated to int; the first entry is 0. E.g. values 0.5, 1, 2, 4 on 700px: the
     * spread is 3.5, the gaps are 0, 100, 200, 400, and the marks land at 0, 100, 300 and 700.
     */
    private int[] calculateSpacing(
        List<TickMark> tickMarks) {
        float sumOfTicks = sum(tickMarks);
        int realWidth = getMeasuredWidth() - getPaddingLeft()
            - getPaddingRight();
        int[] result = new int[tickMarks.size()];
        float lastValue = tickMarks.get(0).mValue;
        for (int i = 0; i < result.length; i++) {
            float currentVal = tickMarks.get(i).mValue;
            float percent = currentVal - lastValue;
            result[i] = (int) (percent * realWidth / sumOfTicks);
            lastValue = currentVal;
        }
        return result;
    }

    /**
     * Returns the spread, the largest value minus the smallest, which callers use as the full
     * value scale.
     */
    private float sum(List<TickMark> realMarks) {
        float max = Float.MIN_NORMAL;
        float min = Float.MAX_VALUE;
        for (TickMark tickMark : realMarks) {
            max = tickMark.mValue > max ? tickMark.mValue : max;
            min = tickMark.mValue < min ? tickMark.mValue : min;
        }
        return max - min;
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

    public void setTickMarkDrawableId(int drawableId) {
        // The new drawable gets its bounds set on the next draw, which invalidate schedules.
        mTickMarkDrawable = getResources().getDrawable(drawableId);
        invalidate();
    }

    /**
     * 设置刻度，每个刻度包含值和对应的显示文本.
     *
     * @param tickMarks 刻度列表
     */
    public void setTickMarks(List<TickMark> tickMarks) {
        // The list is copied, so later changes to the caller's list don't move the marks.
        if (ListUtils.isEmpty(tickMarks)) {
            mTickMarks = new ArrayList<>();
        } else {
            mTickMarks = new ArrayList<>(tickMarks);
        }
        if (ListUtils.isEmpty(mTickMarks)) {
            mTickMarkSpaces = new int[0];
        } else {
            mTickMarkSpaces = new int[mTickMarks.size()];
            mTickMarkSpaces[0] = 0;
            float totalTicketValue = sum(mTickMarks);
            float firstTickValue = mTickMarks.get(0).mValue;
            // Each mark's progress is its distance from the first value over the spread, times
            // getMax(), truncated; e.g. 0.5, 1, 2, 4 with max 100 give 0, 14, 42, 100. The array
            // starts zeroed, so adding mTickMarkSpaces[i] adds nothing.
            for (int i = 0; i < mTickMarks.size(); i++) {
                float prevTickValue = firstTickValue;
                float currentTickValue = mTickMarks.get(i).mValue;
                float progress = (currentTickValue - prevTickValue) / totalTicketValue * getMax();
                int intProgress = (int) progress;
                mTickMarkSpaces[i] = intProgress + mTickMarkSpaces[i];
            }
        }
        measureTickTexts(mTextPaint, mTickMarks);
        // onMeasure recomputes the tick spacing for the new marks before the next draw.
        requestLayout();
        invalidate();
    }

    /**
     * Callers use this rather than setOnSeekBarChangeListener, which would replace the internal
     * listener and its drag snapshots.
     */
    public void setOnSeekChangeListener(
        OnSeekBarChangeListener onSeekBarChangeListener) {
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    /**
     * Tick Mark.
     */
    public static final class TickMark {
        /**
         * 当前Mark的值
         */
        public final float mValue;
        /**
         * Mark对应的显示数据
         */
        public final String mText;

        /**
         * 构造方法.
         *
         * @param value 当前Mark的值
         * @param text  Mark对应的显示数据
         */
        public TickMark(float value, String text) {
            // Both fields are final; the text is drawn under the mark and measured for centering.
            mValue = value;
            mText = text;
        }
    }
}
