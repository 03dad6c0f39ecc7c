package com.alnedex.hmreader.app.biz.config;

import com.iflytek.lab.IflyApplication;

/**
 * Converts sizes given in dp to pixels of this screen.
 */
public class DimensionUtils {

    public static float toPx(float dp) {
        // For example, 16 dp at density 2.0 gives 32 px; the result is not rounded.
        return dp * IflyApplication.getApp().getResources().getDisplayMetrics().density;
    }
}
