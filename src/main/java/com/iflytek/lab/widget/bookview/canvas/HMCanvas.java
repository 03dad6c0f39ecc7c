/*
 * Canvas that carries a caller-defined tag object next to its target bitmap. Replacing the bitmap
 * through setBitmap clears the tag, so a tag stored before a bitmap change is not returned after
 * it.
 */
package com.iflytek.lab.widget.bookview.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class HMCanvas extends Canvas {

    /**
     * Null until set, and reset to null by every setBitmap call.
     */
    private Object canvasTag;

    public HMCanvas() {
        super();
    }

    public HMCanvas(@NonNull Bitmap bitmap) {
        super(bitmap);
    }

    @Override
    public void setBitmap(@Nullable Bitmap bitmap) {
        super.setBitmap(bitmap);
        // a new bitmap invalidates the tag bound to the previous one
        this.setCanvasTag(null);
    }


    public void setCanvasTag(Object canvasTag) {
        this.canvasTag = canvasTag;
    }

    public Object getCanvasTag() {
        return canvasTag;
    }

}
