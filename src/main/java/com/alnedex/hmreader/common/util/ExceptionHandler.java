package com.alnedex.hmreader.common.util;

import com.iflytek.lab.util.Logging;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Where caught exceptions go: handle only logs them, report also sends them to the crash
 * collector under a tag that names the job that failed.
 */
public class ExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    public static void handle(Throwable e) {
        handle(TAG, e);
    }

    public static void handle(String tag, Throwable e) {
        // A null or empty tag falls back to "ExceptionHandler".
        Logging.e(tag == null || tag.length() == 0 ? TAG : tag, "handled exception", e);
    }

    public static void report(Throwable e) {
        report(TAG, e);
    }

    public static void report(String tag, Throwable e) {
        handle(tag, e);
        // A null throwable is only logged, never posted.
        if (e != null) {
            try {
                CrashReport.postCatchedException(e);
            } catch (Throwable ignored) {
                // the crash collector is not started: the log above is all there is
            }
        }
    }
}
