/*
 * Draws one laid-out text line, placing each character at its own precomputed x position, and can
 * cover part of the line with a highlight rectangle. bindLine must come first: it stores the line
 * and the size, resets the highlight indices and requests layout, and onMeasure then reports the
 * bound height. updateHighlight stores a range with an offset and redraws; onDraw subtracts the
 * offset, clamps the range to the line and paints the rectangle over the text.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.lab.bean.Range;
import com.alnedex.hmreader.app.biz.config.DimensionUtils;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextLine;

/**
 * 显示一行文字
 */
public class TextLineView extends View {
    /**
     * 当前绑定的textLine
     */
    private TextLine textLine;
    /**
     * 当前textLine的content
     */
    private String lineContent;
    /**
     * 字体颜色
     */
    private int textColor = Color.parseColor("#000000");
    /**
     * 句子高亮显示的颜色
     */
    private int highlightColor = Color.parseColor("#1AF94F50");
    /**
     * 画笔
     */
    private Paint paint = new Paint();
    /**
     * textview的高度
     */
    private int height;
    /**
     * 句子高亮显示的开始位置
     */
    private int highlightStart;
    /**
     * 句子高亮显示的结束位置
     */
    private int highlightEnd;
    private float leftRightPadding;
    /**
     * 水平padding
     */
    private float horizontalPadding;
    /**
     * 线宽
     */
    private int lineWidth;

    /**
     * Kept in the same coordinates as the range passed in; onDraw subtracts rangeOffset before
     * comparing it with the line's start and end.
     */
    private Range highlightRange;
    private int rangeOffset;

    public TextLineView(Context context) {
        this(context, null);
    }

    public TextLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(DimensionUtils.toPx(36));
        paint.setAntiAlias(true);
    }

    /**
     * 设置朗读句子
     * 必须在{@link #bindLine(TextLine, int, int)}方法后调用
     */
    public void updateHighlight(Range range, int offset) {
        rangeOffset = offset;
        highlightRange = range;
        if (highlightRange == null) {
            highlightStart = -1;
            highlightEnd = -1;
        } else {
            final int lineStart = textLine.start;//当前textline内容的start
            final int lineEnd = textLine.end;//当前textline内容的end
            if (highlightRange.start <= lineStart && highlightRange.end >= lineEnd) {
                //全包含
                highlightStart = 0;
                highlightEnd = lineEnd - lineStart;
            } else if (highlightRange.start >= lineStart && highlightRange.end <= lineEnd) {
                //部分包含
                highlightStart = highlightRange.start - lineStart;
                highlightEnd = highlightRange.end - lineStart;
            } else if (highlightRange.start >= lineStart && highlightRange.start < lineEnd && highlightRange.end >= lineEnd) {
                //前包含
                highlightStart = highlightRange.start - lineStart;
                highlightEnd = lineEnd - lineStart;
            } else if (highlightRange.end > lineStart && highlightRange.end <= lineEnd) {
                //后包含
                highlightEnd = highlightRange.end - lineStart;
            } else {
                highlightStart = 0;
                highlightEnd = 0;
            }
        }
        invalidate();
    }

    /**
     * 绑定一行#textLine
     *
     * @param textLine 文字信息
     * @param width    文字内容的宽度
     * @param height   文字内容的高度
     */
    public void bindLine(TextLine textLine, int width, int height) {
        this.textLine = textLine;
        this.height = height;
        this.lineWidth = width;
        // The indices reset for the new line, but highlightRange is kept, so onDraw keeps painting
        // the previous range until updateHighlight runs again.
        this.highlightStart = 0;
        this.highlightEnd = 0;
        this.lineContent = this.textLine.lineContent();
        // A new height changes what onMeasure reports, so layout is requested rather than just a
        // redraw.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textLine == null || textLine.textStartPositions == null || textLine.textStartPositions.length == 0 || textLine.textEndPositions == null || textLine.textEndPositions.length == 0) {
            return;
        }

        float offsetX = textLine.textStartPositions[0];
        float x = offsetX;
        float offset = paint.descent();
        // The baseline sits one descent above the bottom, so descenders stay inside the view.
        float bottom = (this.height - offset);

        //draw content
        paint.setColor(textColor);
        // Each character is drawn alone at textStartPositions[index], so spacing follows the
        // line's layout and not the paint's own advances; index is relative to the line, and start
        // is added to address content.
        for (int index = 0; index < textLine.end - textLine.start; index++) {
            x = textLine.textStartPositions[index];
            canvas.drawText(textLine.content, index + textLine.start, index + textLine.start + 1, x, bottom, paint);
        }


        if (highlightRange != null) {
            final int start = highlightRange.start - rangeOffset;
            final int end = highlightRange.end - rangeOffset;
            if (textLine.end - 1 < start || textLine.start > end - 1) {
                //skip
            } else {
                final int tmpStart = textLine.start;//当前textline内容的start
                final int tmpEnd = textLine.end;//当前textline内容的end
                int tmpHighlightStart = tmpStart >= start ? tmpStart : start;
                int tmpHighlightEnd = tmpEnd <= end ? tmpEnd : end;


                //draw marker
                float highlightStartX = textLine.textStartPositions[tmpHighlightStart - textLine.start];
                // Continuing the example, the rectangle runs from textStartPositions[5] to
                // textEndPositions[9], the right edge of the last painted character.
                float highlightEndX = textLine.textEndPositions[tmpHighlightEnd - textLine.start - 1];
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // Font metrics top and bottom are measured from the baseline, so the rectangle
                // spans the full glyph height.
                float highlightTop = metrics.top + bottom;
                float highlightBottom = metrics.bottom + bottom;
                // The rectangle is drawn after the text, so the highlight colour lies over the
                // characters.
                paint.setColor(highlightColor);
                canvas.drawRect(highlightStartX, highlightTop, highlightEndX, highlightBottom, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Width follows the parent's spec, but height is always the bound height, whatever the
        // height spec asks.
        setMeasuredDimension(measuredWidth, height);
    }

    public void setHpadding(float hpadding) {
        this.horizontalPadding = hpadding;
    }

    public void setLr(float lr) {
        this.leftRightPadding = lr;
    }
}
