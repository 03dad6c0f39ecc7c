/*
 * Sends invite-feature analytics events through the StatHelper logging methods, each under its own
 * event code: entry path, share click, share result, page entry and share failure. Each method
 * builds a fresh parameter map and catches any exception from logging, so such an exception does
 * not reach the caller.
 */
package com.alnedex.hmreader.app.biz.user.invitefriends.statistics;

import android.os.Bundle;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.base.statistics.StatHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;

public class InviteStatistics extends StatHelper {

    public static void logInvitePath(String type, Bundle bundle, String infoName) {
        // Nothing is logged when type is blank.
        if (!StringUtils.isBlank(type)) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("d_path", type);
                params.put("d_from", infoName);
                // Lets logActivityFromBundle add entries taken from the bundle to params before
                // the event is sent.
                logActivityFromBundle(bundle, params);

                logEvent("FT25001", params);
            } catch (Exception e) {
                // Unlike the other methods, failures here go to ExceptionHandler instead of the
                // error log.
                ExceptionHandler.handle(e);
            }
        }
    }

    public static void logShareClick(String shareType) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_share_type", shareType);
            logEvent("FT25002", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void logShareResult(String shareType) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_share_type", shareType);
            logEvent("FT25003", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void logInviteEntry() {
        try {
            HashMap<String, String> params = new HashMap<>();
            // Sent with an empty parameter map.
            logEvent("FT25004", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void logShareFailure(String shareType) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_share_type", shareType);
            logEvent("FT25005", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

}
