/*
 * Keeps process-wide screen metrics in public static fields that other code assigns, and converts
 * pixels to dip.
 */
package com.renvozo.adlibrary.utils;

import android.content.Context;

/**
 * Screen metrics of the process, filled in by LBaseApplication.
 */
public class DisplayUtils {

    public static float density;

    public static int densityDpi;

    public static int screenWidthPixels;

    public static int screenHeightPixels;

    public static int screenWidthDip;

    public static int screenHeightDip;

    public static int pxToDip(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Reads the density from the context each call, not from the static field; adding 0.5
        // before truncating rounds to nearest, e.g. 301 px at density 2.0 gives 150.5 + 0.5 = 151.
        return (int) (px / scale + 0.5f);
    }
}
