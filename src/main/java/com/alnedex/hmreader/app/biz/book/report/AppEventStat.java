/*
 * Sends four analytics events that carry no arguments, each under its own fixed event id, through
 * the inherited logEvent. Every method catches any exception, builds a message with ExceptionUtils
 * and logs it under the statdev tag, so a failed report never reaches the caller.
 */
package com.alnedex.hmreader.app.biz.book.report;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.stat.StatHelper;

public class AppEventStat extends StatHelper {

    public static void reportEvent20001() {
        try {
            // A null map is passed, so the event carries only its id.
            logEvent("FT20001", null);
        } catch (Exception e) {
            Logging.e("statdev", ExceptionUtils.buildException(e));
        }
    }

    public static void reportEvent20002() {
        try {
            logEvent("FT20002", null);
        } catch (Exception e) {
            Logging.e("statdev", ExceptionUtils.buildException(e));
        }
    }

    public static void reportEvent20003() {
        try {
            logEvent("FT20003", null);
        } catch (Exception e) {
            Logging.e("statdev", ExceptionUtils.buildException(e));
        }
    }

    public static void reportEvent20004() {
        try {
            logEvent("FT20004", null);
        } catch (Exception e) {
            Logging.e("statdev", ExceptionUtils.buildException(e));
        }
    }
}
