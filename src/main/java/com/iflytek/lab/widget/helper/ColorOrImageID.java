/*
 * Immutable tag saying whether a background is an image resource or a colour, keeping both
 * candidate values.
 */
package com.iflytek.lab.widget.helper;

/**
 * 颜色值或图片ID
 */

public class ColorOrImageID {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_COLOR = 2;
    public final int mType;
    public final Integer mBitmapResID;
    public final Integer mColor;

    public ColorOrImageID(int type, Integer bitmapResID, Integer color) {
        this.mType = type;
        this.mBitmapResID = bitmapResID;
        this.mColor = color;
    }

    public boolean isBitmap() {
        return mType == TYPE_IMAGE;
    }

    public int getColor() {
        // An image type and a missing colour both yield 0.
        return mType != TYPE_IMAGE && mColor != null ? mColor:0;
    }
}
