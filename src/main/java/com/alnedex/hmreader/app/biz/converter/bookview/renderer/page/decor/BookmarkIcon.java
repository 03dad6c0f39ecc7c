/*
 * Draws a bookmark bitmap at the top right of the page, 20 dp in from the screen's right edge, and
 * draws nothing in flip mode 4. The bitmap and its bounds are loaded on first use and kept in
 * static fields for every later draw.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 书签图标
 */
public class BookmarkIcon {
    private static Bitmap bookmarkBitmap;

    private static RectF bookmarkBounds = new RectF();

    private static Bitmap loadBookmark() {
        if (bookmarkBitmap == null) {
            // The double-checked lock lets only one thread decode the resource; the bounds are set
            // only when decoding succeeds, using the screen width at that moment.
            synchronized (BookmarkIcon.class) {
                if (bookmarkBitmap == null) {
                    Context ctx = HMApp.getApp();
                    bookmarkBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_bookmark);
                    if (bookmarkBitmap != null) {
                        int width = CommonUtils.getScreenWidth(ctx);
                        int buttonWidth = bookmarkBitmap.getWidth();
                        int buttonHeight = bookmarkBitmap.getHeight();
                        float right = width - CommonUtils.dp2px_float(ctx, 20);
                        float left = right - buttonWidth;
                        bookmarkBounds.set(left, 0, right, 0 + buttonHeight);
                    }
                }
            }
        }
        return bookmarkBitmap;
    }

    public static void drawBookmark(Canvas canvas, BookViewAttrs attrs) {
        if (attrs.mFlipModeId == 4) {
            return;
        }
        Bitmap icon = loadBookmark();
        // A failed decode leaves the bitmap null, so nothing is drawn and the load is tried again
        // on the next call.
        if (icon != null) {
            canvas.drawBitmap(icon, bookmarkBounds.left, bookmarkBounds.top, null);
        }
    }
}
