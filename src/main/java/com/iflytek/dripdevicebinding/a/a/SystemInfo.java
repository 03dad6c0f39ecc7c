/*
 * Joins the device's build fields into one pipe-separated string for reporting the device.
 */
package com.iflytek.dripdevicebinding.a.a;

import android.os.Build;

/**
 * Build details of the device.
 */
public class SystemInfo {

    /** "manufacturer|model|release|sdk" */
    public static String getBuildInfo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }
}
