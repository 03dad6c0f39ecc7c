/*
 * Reports book-open analytics in one of two ways: from an entry path plus launch extras, or from a
 * ready-made JSON string. Both methods catch exceptions and log them under statdev.
 */
package com.alnedex.hmreader.app.biz.book.report;

import android.os.Bundle;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.JsonUtil;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.stat.StatHelper;

import java.util.HashMap;

public class BookOpenStat extends StatHelper {

    public static void reportBookOpen(String entryName, Bundle extras) {
        // A null entry name logs an error and sends nothing. Otherwise d_path is set first, then
        // the map goes through logActivityFromBundle with the extras, and only then is it logged.
        if (entryName == null) {
            Logging.e("statdev", "path is null");
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", entryName);
            logActivityFromBundle(extras, args);
            logEvent("FT03001", args);
        } catch (Exception e) {
            Logging.e("statdev", ExceptionUtils.buildException(e));
        }
    }

    public static void reportBookOpenJson(String eventName, String jsonStr) {
        try {
            // The caller picks the event id. JsonUtil turns the JSON string into the argument map,
            // and a parse failure is caught and logged like any other error.
            HashMap<String, String> args = JsonUtil.jsonToHashMap(jsonStr);
            logEvent(eventName, args);
        } catch (Exception e) {
            Logging.e("statdev", ExceptionUtils.buildException(e));
        }

    }
}
