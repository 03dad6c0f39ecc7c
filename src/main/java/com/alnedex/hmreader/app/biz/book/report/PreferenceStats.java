/*
 * Sends statistics events for the reading-preference picker and the guide screen through the
 * inherited logEvent. Each method builds a flat string map of parameters and sends it under its
 * own event id. Only the selection report and the duration report catch exceptions, logging them
 * instead. The other methods let any exception from logEvent or AppVersionHelper reach the caller.
 */
package com.alnedex.hmreader.app.biz.book.report;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.report.StatHelper;
import com.alnedex.hmreader.common.util.AppVersionHelper;

import java.util.HashMap;
import java.util.List;

public class PreferenceStats extends StatHelper {

    public static void reportPreferenceSelected(String from, List<Integer> ids) {
        // A null or empty id list sends nothing, so no event ever carries an empty selection.
        if (ListUtils.isEmpty(ids)) {
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<>();
            // The ids travel as the list's toString form, for example [3, 7], not as separate
            // keys.
            args.put("d_preference_ids", ids.toString());
            args.put("d_preference_from", from);
            Logging.d("pref_dev", "args = " + args.toString());
            logEvent("FT22001", args);
        } catch (Exception e) {
            Logging.e("pref_dev", ExceptionUtils.buildException(e));
        }
    }

    public static void reportGuidePosition(int position) {
        HashMap<String, String> args = new HashMap<>();
        args.put("d_guide_position", String.valueOf(position));
        boolean firstLaunch = AppVersionHelper.isFirstLaunch();
        // d_user_type is "0" when AppVersionHelper reports a first launch and "1" otherwise.
        // reportPreferenceFrom uses the same mapping.
        args.put("d_user_type", firstLaunch ? "0" : "1");
        logEvent("FT22002", args);
    }

    public static void reportPreferenceFrom(String from) {
        HashMap<String, String> args = new HashMap<>();
        args.put("d_preference_from", from);
        boolean firstLaunch = AppVersionHelper.isFirstLaunch();
        args.put("d_user_type", firstLaunch ? "0" : "1");
        logEvent("FT22003", args);
    }

    public static void reportPreferenceSkip() {
        // The cast gives the null argument the HashMap type, so the call sends the event id with
        // no parameter map. The next two methods do the same.
        logEvent("FT22004", (HashMap<String, String>) null);
    }

    public static void reportPreferenceConfirm() {
        logEvent("FT22005", (HashMap<String, String>) null);
    }

    public static void reportPreferenceCancel() {
        logEvent("FT22006", (HashMap<String, String>) null);
    }

    public static void reportPreferenceDuration(long timeLen) {
        try {
            HashMap<String, String> args = new HashMap<>();
            // timeLen is sent exactly as given, without the seconds formatting that
            // ReadListenStats applies.
            args.put("i_time_len", String.valueOf(timeLen));
            logEvent("FT22007", args);
        } catch (Exception e) {
            Logging.d("ReadPreferenceStatAPI", "message = " + e.getMessage());
        }
    }
}
