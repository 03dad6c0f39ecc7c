/*
 * Thin wrappers over android.util.Log at four levels, each with and without a throwable. Every
 * call first checks Logging.isDebugLogging, so with debug logging off nothing is written at any
 * level, errors included.
 */
package com.iflytek.statssdk.log;

import android.util.Log;

import com.iflytek.common.util.log.Logging;

/** The stats SDK's log; it writes only while debug logging is on. */
public final class SdkLog {

    /**
     * Private, so the class is used only through its static methods.
     */
    private SdkLog() {
    }

    public static void debug(String tag, String msg) {
        if (Logging.isDebugLogging()) {
            // String.valueOf passes a null message on as the text null, so the Log call is never
            // handed a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (Logging.isDebugLogging()) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void info(String tag, String msg) {
        if (Logging.isDebugLogging()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (Logging.isDebugLogging()) {
            Log.i(tag, String.valueOf(msg), tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (Logging.isDebugLogging()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (Logging.isDebugLogging()) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void error(String tag, String msg) {
        // Errors are gated like the other levels; no method here logs unconditionally.
        if (Logging.isDebugLogging()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (Logging.isDebugLogging()) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
