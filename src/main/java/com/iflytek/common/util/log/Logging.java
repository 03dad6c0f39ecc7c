/*
 * Wraps Android's Log behind one process-wide switch. While debug logging is off, which is the
 * default, every call is dropped. Messages pass through String.valueOf, so a null message logs as
 * "null" rather than failing.
 */
package com.iflytek.common.util.log;

import android.util.Log;

public final class Logging {

    private static boolean sDebugLogging = false;

    private Logging() {
    }

    /**
     * Affects all later calls in the process, from every class that logs through these helpers.
     */
    public static void setDebugLogging(boolean debug) {
        sDebugLogging = debug;
    }

    public static boolean isDebugLogging() {
        return sDebugLogging;
    }

    public static void d(String tag, String msg) {
        if (sDebugLogging) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sDebugLogging) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (sDebugLogging) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sDebugLogging) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sDebugLogging) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
