/*
 * Holds one laid-out row: a range of the shared text, its vertical box and the x position of each
 * character. PageCutter creates rows in text order; draw here paints at the absolute baseline,
 * while LineSegment.draw reuses charX with a page-relative baseline.
 */
package com.alnedex.hmreader.pagination;

import android.graphics.Canvas;
import android.text.TextPaint;

import java.io.Serializable;

/**
 * 一段文字的排版结果，记录字符范围和各字符的位置。
 */
public class Paragraph implements Serializable {

    /**
     * Every row keeps the whole text; start and end, end exclusive, pick its part.
     */
    public String text;

    // 该段的文本起始索引
    public int start;
    // 该段的文本终止索引
    public int end;

    // 基线
    public float baseline;

    /**
     * top is textSize above baseline; lineTop lies pad / 2 above top and lineBottom 1.5 * pad
     * below baseline.
     */
    public float top;

    public float lineTop;

    public float lineBottom;

    /**
     * Left x of each character, and below it the right x plus any justification gap, both indexed
     * from 0 at start.
     */
    public float[] charX;

    public float[] charEnds;

    /**
     * This row's position in the page's row list.
     */
    public int index;
    // 记录当前段在自然段中的行索引
    public int lineIndex;
    // 记录当前段所在自然段的序号
    public int pageIndex;

    /**
     * True when the row begins a natural paragraph after a line break; the page's first row keeps
     * false.
     */
    public boolean newParagraph;

    /**
     * Set by layoutLines; null until the page is laid out.
     */
    LineSegment segment;

    public Paragraph(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text.substring(start, end);
    }

    /**
     * A row with no characters is never valid, so it is never drawn.
     */
    public boolean isValid() {
        return text != null && charX != null
                && end <= text.length()
                && end > start
                && charX.length >= end - start;
    }

    public void draw(Canvas c, TextPaint tp) {
        if (isValid()) {
            for (int i = 0; i < end - start; i++) {
                float w = charX[i];
                c.drawText(text, i + start, i + start + 1, w, baseline, tp);
            }
        }
    }

    public float getCharX(int index) {
        return charX[index];
    }

    public float getCharEnd(int index) {
        return charEnds[index];
    }
}
