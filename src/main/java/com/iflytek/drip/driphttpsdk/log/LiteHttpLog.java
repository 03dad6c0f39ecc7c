/*
 * Wraps android.util.Log behind one class-wide switch: each level method forwards to the matching
 * Log call only while debug logging is on, and otherwise writes nothing and returns 0.
 */
package com.iflytek.drip.driphttpsdk.log;

import android.util.Log;

/**
 * log日志类
 */
public class LiteHttpLog {

    /**
     * Public and mutable; the level methods take their tag as an argument, so this default only
     * applies where callers pass it in.
     */
    public static String Tag = "DripLiteHttp";

    /**
     * Off by default and static, so one call to setDebugLogging turns output on or off for every
     * caller at once.
     */
    protected static boolean mLoggingEnabled = false;

    public static void setDebugLogging(boolean enable) {
        mLoggingEnabled = enable;
    }

    public static boolean isDebugLogging() {
        return mLoggingEnabled;
    }

    public static int v(String tag, String msg) {
        // When logging is off the caller has still built the message string; only the Log call is
        // skipped, and 0 is returned in place of Log's result.
        return mLoggingEnabled ? Log.v(tag, msg) : 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return mLoggingEnabled ? Log.v(tag, msg, tr) : 0;
    }

    public static int d(String tag, String msg) {
        return mLoggingEnabled ? Log.d(tag, msg) : 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return mLoggingEnabled ? Log.d(tag, msg, tr) : 0;
    }

    public static int i(String tag, String msg) {
        return mLoggingEnabled ? Log.i(tag, msg) : 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return mLoggingEnabled ? Log.i(tag, msg, tr) : 0;
    }

    public static int w(String tag, String msg) {
        return mLoggingEnabled ? Log.w(tag, msg) : 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return mLoggingEnabled ? Log.w(tag, msg, tr) : 0;
    }

    public static int w(String tag, Throwable tr) {
        return mLoggingEnabled ? Log.w(tag, tr) : 0;
    }

    public static int e(String tag, String msg) {
        return mLoggingEnabled ? Log.e(tag, msg) : 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return mLoggingEnabled ? Log.e(tag, msg, tr) : 0;
    }
}
