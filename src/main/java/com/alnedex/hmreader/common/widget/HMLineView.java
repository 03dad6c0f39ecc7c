/*
 * Draws one line of a paged chapter. setLine supplies the Paragraph and a fixed height, and onDraw
 * places each character at its x from charX over a rectangle marking the highlighted range. A
 * touch-down records the point for getClickPoint. Paragraph offsets and the highlight Range share
 * the chapter's numbering, so onDraw converts them to positions within the line.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.lab.bean.Range;
import com.alnedex.hmreader.app.biz.config.DimensionUtils;
import com.alnedex.hmreader.pagination.Paragraph;

/**
 * Shows one laid-out line of text (a Paragraph piece) at its characters' positions, marks the
 * part of it that is being read, and remembers where it was last touched.
 */
public class HMLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint();
    private Paragraph line;
    /**
     * Sets the measured height directly, and the baseline is derived from it.
     */
    private int lineHeight;
    private Range highlight;
    /**
     * Set on each touch-down and kept until the next one; null before any touch.
     */
    private PointF clickPoint;

    public HMLineView(Context context) {
        this(context, null);
    }

    public HMLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(DimensionUtils.toPx(18));
        highlightPaint.setColor(Color.parseColor("#1AF94F50"));
    }

    public void setLine(Paragraph line, int lineHeight) {
        this.line = line;
        this.lineHeight = lineHeight;
        // A new height needs a fresh measure, not only a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * The text range (in the chapter's offsets) to mark, or null for none.
     */
    public void setHighlight(Range range) {
        this.highlight = range;
        invalidate();
    }

    public PointF getClickPoint() {
        return clickPoint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickPoint = new PointF(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height always equals lineHeight, whatever the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), lineHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (line == null || line.text == null || line.charX == null) {
            return;
        }
        // Puts the text's descent at the view's bottom edge.
        float baseline = lineHeight - paint.descent();
        // Drawing never goes past the shorter of the line's span and its x table.
        int count = Math.min(line.end - line.start, line.charX.length);
        if (highlight != null) {
            int from = Math.max(highlight.start, line.start) - line.start;
            int to = Math.min(highlight.end, line.end) - line.start;
            if (from < to && to <= count) {
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // The right edge is the recorded end of the last marked character, or its x plus
                // its measured width when charEnds is too short.
                float right = line.charEnds != null && line.charEnds.length >= to
                        ? line.charEnds[to - 1] : line.charX[to - 1] + paint.measureText(line.text, line.start + to - 1, line.start + to);
                canvas.drawRect(line.charX[from], baseline + metrics.top, right, baseline + metrics.bottom, highlightPaint);
            }
        }
        for (int i = 0; i < count; i++) {
            canvas.drawText(line.text, line.start + i, line.start + i + 1, line.charX[i], baseline, paint);
        }
    }
}
