/*
 * Reads a named entry of the app's own manifest meta-data as a string.
 */
package com.iflytek.mobileapm.agent.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The app key and user id that the app puts in its manifest meta-data ("apm_appkey", "apm_userid"). */
public final class AppInfoUtils {

    private AppInfoUtils() {
    }

    private static String metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // The result is "unknown" when the app has no meta-data or the entry is absent. Any
            // other value goes through String.valueOf, so an integer 12345 becomes "12345".
            Object value = data == null ? null : data.get(name);
            return value == null ? "unknown" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    public static String getAppKey(Context context) {
        return metaData(context, "apm_appkey");
    }

    public static String getUserId(Context context) {
        return metaData(context, "apm_userid");
    }
}
