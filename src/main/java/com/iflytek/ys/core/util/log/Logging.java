/*
 * Static logging facade over android.util.Log. Every call prefixes its tag with a process-wide
 * pre-tag. The v, d, i, w and printStackTrace calls do nothing unless the debug flag is on, while
 * both e overloads always print. The flag and the pre-tag are shared static state, so setting
 * either once changes output for every caller. begin and end bracket a span timed by TimeTracker
 * and log the elapsed value at debug level.
 */
package com.iflytek.ys.core.util.log;

import android.util.Log;

/**
 * 日志工具：debug 开关打开时才输出 d/i/v/w，e 总是输出。
 */
public class Logging {
    /**
     * Written by both setDebugLogging and setEnabled; false by default, so only e output appears
     * until some caller turns it on.
     */
    private static boolean sDebugLogging = false;
    private static String sPreTag = "";

    public static void setDebugLogging(boolean enable) {
        sDebugLogging = enable;
    }

    public static boolean isDebugLogging() {
        return sDebugLogging;
    }

    public static void setEnabled(boolean enable) {
        sDebugLogging = enable;
    }

    public static boolean isEnabled() {
        return sDebugLogging;
    }

    public static void setPreTag(String preTag) {
        // Null is stored as the empty string, so tag() never builds a tag that starts with the
        // text "null".
        sPreTag = preTag == null ? "" : preTag;
    }

    private static String tag(String tag) {
        return sPreTag + tag;
    }

    public static void v(String tag, String msg) {
        if (sDebugLogging) {
            // String.valueOf turns a null message into the text "null" instead of handing null to
            // Log.
            Log.v(tag(tag), String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sDebugLogging) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sDebugLogging) {
            Log.d(tag(tag), String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (sDebugLogging) {
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (sDebugLogging) {
            Log.i(tag(tag), String.valueOf(msg), tr);
        }
    }

    public static void w(String tag, String msg) {
        if (sDebugLogging) {
            Log.w(tag(tag), String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sDebugLogging) {
            Log.w(tag(tag), String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag(tag), String.valueOf(msg), tr);
    }

    public static void printStackTrace(Throwable tr) {
        if (sDebugLogging && tr != null) {
            tr.printStackTrace();
        }
    }

    /** 开始计时，与 {@link #end(String, String)} 成对使用 */
    public static void begin() {
        TimeTracker.begin("Logging");
    }

    public static void end(String tag, String msg) {
        long usage = TimeTracker.end();
        // The elapsed value is appended right after msg with no separator, e.g. msg "load:" and 35
        // give "load:35"; because this goes through d, nothing is printed while debug logging is
        // off.
        d(tag, msg + usage);
    }
}
