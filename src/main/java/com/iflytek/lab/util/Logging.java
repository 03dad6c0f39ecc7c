/*
 * Wraps android.util.Log with a process-wide on/off switch and a prefix prepended to every tag,
 * all kept in static fields. Each level method writes only while enabled. begin and end share one
 * clock, so a second begin() before end() restarts the timing.
 */
package com.iflytek.lab.util;

import android.util.Log;

/**
 * The lab's log: writes to android.util.Log while enabled; debug logging gates the callers' own
 * detailed logs (isDebugLogging).
 */
public class Logging {
    private static boolean sEnabled = true;
    /**
     * Only stored and returned here. No level method consults it, so callers check isDebugLogging
     * themselves.
     */
    private static boolean sDebugLogging = false;
    private static String sPreTag = "";
    private static long sBeginTime;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setDebugLogging(boolean debugLogging) {
        sDebugLogging = debugLogging;
    }

    public static boolean isDebugLogging() {
        return sDebugLogging;
    }

    public static void setPreTag(String preTag) {
        // Null is stored as "" so that the tag concatenation never yields a "null" prefix.
        sPreTag = preTag == null ? "" : preTag;
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" rather than passing null on.
        if (sEnabled) Log.v(sPreTag + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (sEnabled) Log.d(sPreTag + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        if (sEnabled) Log.d(sPreTag + tag, String.valueOf(msg), t);
    }

    public static void i(String tag, String msg) {
        if (sEnabled) Log.i(sPreTag + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable t) {
        if (sEnabled) Log.i(sPreTag + tag, String.valueOf(msg), t);
    }

    public static void w(String tag, String msg) {
        if (sEnabled) Log.w(sPreTag + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        if (sEnabled) Log.w(sPreTag + tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        if (sEnabled) Log.e(sPreTag + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        if (sEnabled) Log.e(sPreTag + tag, String.valueOf(msg), t);
    }

    public static void printStackTrace(Throwable t) {
        // The message is empty, so only the throwable's stack trace carries content, under the
        // prefixed tag "Logging".
        if (sEnabled && t != null) Log.e(sPreTag + "Logging", "", t);
    }

    /** Starts the clock that end() reports. */
    public static void begin() {
        sBeginTime = System.currentTimeMillis();
    }

    /** Logs msg followed by the milliseconds since begin(). */
    public static void end(String tag, String msg) {
        // The elapsed time is appended straight after msg with no separator: "load:" with 42 ms
        // elapsed logs "load:42".
        d(tag, msg + (System.currentTimeMillis() - sBeginTime));
    }
}
