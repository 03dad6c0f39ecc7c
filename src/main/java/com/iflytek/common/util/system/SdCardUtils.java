/*
 * Gives the external storage root as an absolute path that always ends with a slash, so names can
 * be appended directly.
 */
package com.iflytek.common.util.system;

import android.os.Environment;

public final class SdCardUtils {

    private SdCardUtils() {
    }

    public static String getExternalStorageDirectory() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }
}
