/*
 * Reads display metrics from a context's resources, guarding only against a null context.
 */
package com.iflytek.dripdevicebinding.a.a;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics.
 */
public class ScreenUtils {

    /** null without a context */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context == null ? null : context.getResources().getDisplayMetrics();
    }
}
