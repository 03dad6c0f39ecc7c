/*
 * Supplies the book view with its background, page-back color, scroll duration and shadow widths,
 * reading the current theme from ReadSettings on each background or page-back color request.
 * getBookViewBackground keeps one ColorOrBitmapBackground object plus the resource id it last
 * decoded. It decodes a new bitmap only when the theme's image id changes or the held bitmap is
 * not ready. recycleBookViewBackground frees the bitmap and resets the remembered id, so the next
 * image-theme request decodes again.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.bookview.IBookViewTheme;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.iflytek.lab.widget.helper.ColorOrImageID;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;

/**
 * Description: 书籍阅读控件主题实现类
 */

public class BookViewThemeImpl implements IBookViewTheme {

    private Context context;

    /**
     * Resource id of the bitmap currently held in background; 0 after a reset, meaning no id has
     * been decoded since.
     */
    private int bitmapResId = 0;
    private ColorOrBitmapBackground background;

    public BookViewThemeImpl(Context context) {
        this.context = context;
    }

    private boolean hasBitmap() {
        return background != null && background.isBitmapReady();
    }

    @Override
    public ColorOrBitmapBackground getBookViewBackground() {
        ColorOrBitmapBackground result;
        ColorOrImageID colorOrImageId = ReadSettings.getTheme().getBackground();
        if (colorOrImageId.isBitmap()) {
            int id = colorOrImageId.mBitmapResID;
            // Reuse only when the theme asks for the same resource and the held bitmap is still
            // ready; otherwise decode again, for example after recycleBookViewBackground.
            if (id != bitmapResId || !hasBitmap()) {
                if (background != null) {
                    // The old bitmap is recycled before the field is replaced, so the previous
                    // decode does not keep its memory.
                    background.recycleBitmap();
                }
                bitmapResId = id;
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResId);
                background = new ColorOrBitmapBackground(null, bitmap);
            }
            result = background;
        } else {
            // In a color theme any held bitmap is recycled, and the same background object is
            // reused with its color value replaced.
            if (background != null) {
                background.recycleBitmap();
            }
            int color = colorOrImageId.getColor();
            if (background == null) {
                background = new ColorOrBitmapBackground(color, null);
            } else {
                background.setColorValue(color);
            }
            result = background;
        }

        return result;
    }

    @Override
    public void recycleBookViewBackground() {
        if (background != null) {
            background.recycleBitmap();
        }
        // Zeroing the id makes the next image-theme call decode again, even if the theme's id is
        // unchanged.
        bitmapResId = 0;
    }

    @Override
    public int getScrollerDuration() {
        return 1000;
    }

    @Override
    public int getPageBackColor() {
        return ReadSettings.getTheme().getPageBackColor();
    }

    @Override
    public int getPageShadowWidth() {
        return 15;
    }

    @Override
    public int getCoverShadowWidth() {
        // 20 dp converted to pixels with the application context.
        return CommonUtils.dp2px(HMApp.getApp(), 20.0f);
    }
}
