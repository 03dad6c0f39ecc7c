/*
 * Reports whether the running platform's SDK level is at least Android 6.0's.
 */
package com.iflytek.ys.core.util.system;

import android.os.Build;

/**
 * 系统版本判断
 */
public class ApiVersionUtils {
    /** Android 6.0 (M) 及以上 */
    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
