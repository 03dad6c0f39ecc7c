package com.iflytek.lab.util;

import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Text metrics of a paint.
 */
public class PaintUtils {

    /** Height of one line of text: descent less ascent. */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** The baseline that centres a line of text vertically in the bounds. */
    public static float getBaseLine(RectF bounds, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float centerY = bounds == null ? 0 : bounds.centerY();
        // ascent is negative. Subtracting the mean of ascent and descent puts the middle of the
        // text box on centerY; null bounds centre on 0.
        return centerY - (fm.ascent + fm.descent) / 2;
    }
}
