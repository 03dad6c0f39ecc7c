/*
 * Holds one laid-out line: its chapter, the character span start..end within content, its vertical
 * bounds and the x position of each character. It draws the line one character at a time. sizeOf
 * gives a byte estimate based on the position array length.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 文本行
 */
@Keep
public class TextLine implements Serializable {

    private static final boolean DRAW_BORDER = false;

    public int position;
    public int chapterIndex;
    public float bottom;
    public float top;
    public float textBottom;
    public float textTop;
    public float rectBottom;
    public float rectTop;
    public int start;
    public int end;
    public float[] textStartPositions;
    public float[] textEndPositions;
    public float textSpacing;
    public boolean isNewParagraph;
    public String content;

    /**
     * 绘制文本行
     */
    public void draw(Canvas canvas, Paint paint) {
        if (checkDrawNormalLine()) {
            // Draws each character at its precomputed x on the textBottom baseline. For example,
            // start 5 and end 8 draw characters 5, 6 and 7 at textStartPositions[0..2].
            for (int i = 0; i < end - start; i++) {
                float textXPos = textStartPositions[i];
                canvas.drawText(content, i + start, i + start + 1, textXPos, textBottom, paint);
            }
        }
    }

    private boolean checkDrawNormalLine() {
        // Drawing is skipped unless content exists, the span is non-empty and ends within content,
        // and a start position exists for every character.
        return content != null && textStartPositions != null && end <= content.length() && end - start > 0 && textStartPositions.length >= end - start;
    }

    public int sizeOf() {
        // Seven fixed 4-byte terms plus 4 bytes per start position. For example, 20 positions give
        // 28 + 80 = 108.
        return 4 + 4 + 4 + 4 + 4 + 4 + 4 + (textStartPositions == null ? 0 : textStartPositions.length * 4);
    }

    public String lineContent() {
        return content.substring(start, end);
    }

}
