package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes on the screen.
 */
public class DisplayUtils {

    public static int pxToDip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest: 50px at density 3 is 16.67, which
        // gives 17dp.
        return (int) (px / density + 0.5f);
    }

    /**
     * A size in dp that grows with the screen: small below 360dp wide, large from 600dp wide,
     * normal between.
     */
    public static int getAdaptiveSize(Context context, int small, int normal, int large) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthDp = pxToDip(context, dm.widthPixels);
        // The 360 and 600 bounds are in dp: a 1080px screen at density 3 is 360dp wide and gets
        // normal.
        int dp = widthDp < 360 ? small : (widthDp >= 600 ? large : normal);
        return (int) (dp * dm.density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
