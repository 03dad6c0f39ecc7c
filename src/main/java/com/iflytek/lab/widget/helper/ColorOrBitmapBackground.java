/*
 * Holds a background that is either a bitmap or a colour and paints it onto a canvas, the bitmap
 * winning whenever one is held.
 */
package com.iflytek.lab.widget.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.iflytek.lab.util.CanvasUtils;

public class ColorOrBitmapBackground {
    private Integer mColorValue;
    private Bitmap mBitmap;

    public ColorOrBitmapBackground(Integer color, Bitmap bitmap) {
        mColorValue = color;
        mBitmap = bitmap;
    }

    public void draw(Canvas canvas) {
        // A recycled bitmap draws nothing and does not fall back to the colour, since the colour
        // is tried only when mBitmap is null.
        if (mBitmap != null) {
            if (!mBitmap.isRecycled())
                CanvasUtils.drawBackground(canvas, mBitmap);
        } else if (mColorValue != null)
            canvas.drawColor(mColorValue);
    }

    public void recycleBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public boolean isBitmapReady() {
        return mBitmap != null && !mBitmap.isRecycled();
    }

    public void setColorValue(int color) {
        mColorValue= color;
    }

    public static boolean isTheSame(ColorOrBitmapBackground backgroundA, ColorOrBitmapBackground backgroundB) {
        if(backgroundA == backgroundB) return true;

        // Identical references match; with no bitmaps the colours compare by value, two nulls
        // counting as equal, otherwise the bitmaps must be the same object. Both arguments must be
        // non-null unless identical.
        return backgroundA.mBitmap == null && backgroundB.mBitmap == null ?
                backgroundA.mColorValue == backgroundB.mColorValue ||
                backgroundA.mColorValue != null && backgroundA.mColorValue.equals(backgroundB.mColorValue) :
                backgroundA.mBitmap == backgroundB.mBitmap;
    }

}
