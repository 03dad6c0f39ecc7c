package com.iflytek.lab.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Drawing helpers of the book view.
 */
public class CanvasUtils {

    /** Clears every pixel of the canvas to transparent. */
    public static void clearCanvasContent(Canvas canvas) {
        // CLEAR mode writes zero to every pixel whatever the colour argument is.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /** Draws the bitmap stretched over the whole canvas. */
    public static void drawBackground(Canvas canvas, Bitmap bitmap) {
        // A recycled bitmap throws when drawn, so it is skipped like a missing one.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
    }

    /** Draws text on one line from left, cut with an ellipsis where it passes right. */
    public static void drawSingleLine(Canvas canvas, Paint paint, String text, float left, float right, float baseline) {
        // Nothing is drawn for empty text or a width of zero or less.
        if (TextUtils.isEmpty(text) || right <= left) {
            return;
        }
        // ellipsize needs a TextPaint, so a plain Paint is copied into one. The text is still
        // drawn with the paint passed in.
        TextPaint textPaint = paint instanceof TextPaint ? (TextPaint) paint : new TextPaint(paint);
        CharSequence line = TextUtils.ellipsize(text, textPaint, right - left, TextUtils.TruncateAt.END);
        canvas.drawText(line, 0, line.length(), left, baseline, paint);
    }
}
