/*
 * Hands out two reusable RGB_565 bitmaps from a lazily created single instance, one slot per
 * create method. Each call returns its slot's cached bitmap when the shape matches, otherwise
 * recycles it and allocates one of the requested size; release empties both slots.
 */
package com.iflytek.lab.widget.flipview;

import android.graphics.Bitmap;

public class BitmapManager {
    private static BitmapManager instance;

    private BitmapManager() {

    }

    public static BitmapManager getInstance() {
        if (instance == null) {
            instance = new BitmapManager();
        }
        return instance;
    }

    private Bitmap bitmap1;
    private Bitmap bitmap2;

    // The cached bitmap can be reused when its orientation matches the requested size
    private boolean checkParams(Bitmap bitmap, int width, int height) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        // Only the sign of width against height is compared: a cached 600x800 bitmap gives -1, as
        // does a 720x1280 request, so it is returned still at 600x800; squares match only squares.
        return (Integer.valueOf(bmpWidth).compareTo(bmpHeight) == Integer.valueOf(width).compareTo(height));

    }

    public Bitmap createFirstBitmap(int width, int height) {
        if (bitmap1 == null || !checkParams(bitmap1, width, height)) {
            if (bitmap1 != null) {
                // The old bitmap is recycled before the slot is replaced, so a caller still
                // holding it must not draw it.
                bitmap1.recycle();
            }
            bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }

        return bitmap1;
    }

    public Bitmap createSecondBitmap(int width, int height) {
        if (bitmap2 == null || !checkParams(bitmap2, width, height)) {
            if (bitmap2 != null) {
                bitmap2.recycle();
            }
            bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        return bitmap2;
    }

    public void release() {
        if (bitmap1 != null) {
            bitmap1.recycle();
            bitmap1 = null;
        }
        if (bitmap2 != null) {
            bitmap2.recycle();
            bitmap2 = null;
        }
    }
}
