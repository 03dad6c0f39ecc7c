package com.iflytek.dripdevicebinding.a;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A internal logger.
 */
public class Logger2 {
    public static final String TAG_PREFIX = "DripDeviceBinding ";
    /**
     * Off by default: nothing is written to logcat or files until setEnabled(true).
     */
    private static boolean enabled = false;
    /**
     * Messages below this priority are dropped; the default DEBUG suppresses verbose output.
     */
    private static int level = Log.DEBUG;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Global set to enable or disable logger.
     * If set to <code>false</code>, logger will be disabled completely.
     *
     * @param enabled set to <code>true</code> to enable logger, otherwise disable logger
     */
    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    /**
     * Global set minimal priority to print log.
     *
     * @param lvl the level, which can be one of {@link android.util.Log#VERBOSE}, {@link android.util.Log#DEBUG},
     *            {@link android.util.Log#INFO}, {@link android.util.Log#WARN}, {@link android.util.Log#ERROR}
     */
    public static void setLevel(int lvl) {
        level = lvl;
    }

    private static String getCallerMethodName() {
        // Index 4 skips getStackTrace, getCallerMethodName, the public log method and the frame
        // that called it, leaving the method that called the caller. This holds only when called
        // directly from debugWithMethod or errorWithMethod; adding a wrapper layer shifts the
        // result.
        return Thread.currentThread().getStackTrace()[4].getMethodName();
    }

    /**
     * Priority log print.
     *
     * @param tag   tag id
     * @param msg   message to print
     */
    public static void verbose(String tag, String msg) {
        if (enabled && level <= Log.VERBOSE)
            Log.v(TAG_PREFIX + tag, msg);
    }

    /**
     * Priority error log print.
     *
     * @param tag   tag id
     * @param msg   message to print
     * @param error throwable to print
     */
    public static void verboseWithError(String tag, String msg, Throwable error) {
        if (enabled && level <= Log.VERBOSE)
            Log.v(TAG_PREFIX + tag, msg, error);
    }

    /**
     * Priority log print.
     *
     * @param tag   tag id
     * @param msg   message to print
     */
    public static void debug(String tag, String msg) {
        if (enabled && level <= Log.DEBUG)
            Log.d(TAG_PREFIX + tag, msg);
    }

    public static void debugWithMethod(String tag, String msg) {
        if (enabled && level <= Log.DEBUG) {
            if (TextUtils.isEmpty(msg)) {
                Log.d(TAG_PREFIX + tag, getCallerMethodName());
            } else {
                Log.d(TAG_PREFIX + tag, getCallerMethodName() + " | " + msg);
            }
        }
    }

    /**
     * Priority error log print.
     *
     * @param tag   tag id
     * @param msg   message to print
     * @param error throwable to print
     */
    public static void debugWithError(String tag, String msg, Throwable error) {
        if (enabled && level <= Log.DEBUG)
            Log.d(TAG_PREFIX + tag, msg, error);
    }

    /**
     * Priority log print.
     *
     * @param tag   tag id
     * @param msg   message to print
     */
    public static void info(String tag, String msg) {
        if (enabled && level <= Log.INFO)
            Log.i(TAG_PREFIX + tag, msg);
    }

    /**
     * Priority error log print.
     *
     * @param tag   tag id
     * @param msg   message to print
     * @param error throwable to print
     */
    public static void infoWithError(String tag, String msg, Throwable error) {
        if (enabled && level <= Log.INFO)
            Log.i(TAG_PREFIX + tag, msg, error);
    }

    /**
     * Priority log print.
     *
     * @param tag   tag id
     * @param msg   message to print
     */
    public static void warn(String tag, String msg) {
        if (enabled && level <= Log.WARN)
            Log.w(TAG_PREFIX + tag, msg);
    }

    /**
     * Priority error log print.
     *
     * @param tag   tag id
     * @param msg   message to print
     * @param error throwable to print
     */
    public static void warnWithError(String tag, String msg, Throwable error) {
        if (enabled && level <= Log.WARN)
            Log.w(TAG_PREFIX + tag, msg, error);
    }

    public static void warnWithThrowable(String tag, Throwable th) {
        if (enabled && level <= Log.WARN)
            Log.w(TAG_PREFIX + tag, th);
    }

    /**
     * Priority log print.
     *
     * @param tag   tag id
     * @param msg   message to print
     */
    public static void error(String tag, String msg) {
        if (enabled && level <= Log.ERROR)
            Log.e(TAG_PREFIX + tag, msg);
    }

    public static void errorWithMethod(String tag, String msg) {
        if (enabled && level <= Log.ERROR)
            Log.e(TAG_PREFIX + tag, getCallerMethodName() + " | " + msg);
    }

    /**
     * Priority error log print.
     *
     * @param tag   tag id
     * @param msg   message to print
     * @param error throwable to print
     */
    public static void errorWithThrowable(String tag, String msg, Throwable error) {
        if (enabled && level <= Log.ERROR)
            Log.e(TAG_PREFIX + tag, msg, error);
    }

    public static void appendToFile(String saveFileName, String content) {
        // Honours enabled but not level, so file output happens at any level setting.
        if (!enabled) {
            return;
        }
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File sdcardDir = new File(dir);
        File mTestFile = new File(dir + File.separator + saveFileName);
        try {
            sdcardDir.mkdirs();
            // Opens in append mode, so each call adds one line and the file keeps growing across
            // runs.
            FileOutputStream fos = new FileOutputStream(mTestFile, true);
            fos.write(content.getBytes());
            fos.write('\n');
            fos.close();
        } catch (IOException e) {
            // Failures go to logcat with an empty tag and message, leaving only the prefix and the
            // exception.
            errorWithThrowable("", "", e);
        }
    }

}
