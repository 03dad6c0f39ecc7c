/*
 * Reads the system status bar height in pixels from the platform dimension resource; 0 when the
 * platform lacks it.
 */
package com.iflytek.lab.statusbar;

import android.content.Context;

/**
 * Sizes of the system bars.
 */
public class ImmersiveTools {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
