/*
 * Formats a time, the current one by default, with a SimpleDateFormat pattern in the default
 * locale and time zone; an invalid pattern throws IllegalArgumentException.
 */
package com.iflytek.common.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static String getSimpleDateFormatTime(String pattern) {
        return getSimpleDateFormatTime(pattern, System.currentTimeMillis());
    }

    public static String getSimpleDateFormatTime(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
