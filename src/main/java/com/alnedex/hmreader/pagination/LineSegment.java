/*
 * Places one laid-out row of text (a Paragraph) onto a PageLine, holding the row's vertical
 * coordinates moved into that PageLine's space. PageCutter.layoutLines fills every field and links
 * the row back through Paragraph.segment.
 */
package com.alnedex.hmreader.pagination;

import android.graphics.Canvas;
import android.text.TextPaint;

import java.io.Serializable;

/**
 * 段落在布局行上的位置。
 */
public class LineSegment implements Serializable {

    /**
     * The PageLine whose segments list holds this segment.
     */
    public PageLine line;

    // 所属段落
    public Paragraph paragraph;

    // 记录当前段占据行的索引
    public int lineIndex;

    /**
     * Position of this segment within its PageLine's segments list, set in layoutLines' second
     * pass.
     */
    public int charIndex;

    /**
     * All four are set together by layoutLines, and justifyLine shifts all four by the same amount
     * for every segment after the first on a line.
     */
    public float startX;
    public float rightX;
    public float endX;
    public float baseline;

    private boolean hasText() {
        return paragraph != null && paragraph.isValid();
    }

    /**
     * Uses the row's own x positions but this segment's page-relative baseline; nothing is drawn
     * unless the row is valid.
     */
    public void draw(Canvas c, TextPaint tp) {
        if (hasText()) {
            int start = paragraph.start ;
            int end = paragraph.end;
            float[] charX = paragraph.charX;
            for (int i = 0; i < end - start; i++) {
                float w = charX[i];
                c.drawText(paragraph.text, i + start, i + start + 1, w, baseline, tp);
            }
        }
    }

    public int getStart() {
        if (paragraph == null) {
            return 0;
        }

        return paragraph.start;
    }

    public int getEnd() {
        if (paragraph == null) {
            return 0;
        }

        return paragraph.end;
    }

    /**
     * There is no null check: these need a paragraph with position arrays, and index counts from
     * paragraph.start.
     */
    public float getCharX(int index) {
        return paragraph.charX[index];
    }

    public float getCharRight(int index) {
        return paragraph.charEnds[index];
    }
}
