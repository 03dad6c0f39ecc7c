/*
 * Reports two download analytics events, a click and a show, each with an empty argument map. Any
 * exception goes to ExceptionHandler, so a reporting failure never reaches the caller.
 */
package com.alnedex.hmreader.app.biz.user.action;

import android.util.Log;

import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;

public class BookDownloadStatApi extends StatHelper {

    public static void statClickDownload() {
        try {
            HashMap<String, String> args = new HashMap<>();
            Log.d("BookDownloadStatAPI", "onClickDownload args = " + args);
            // Each action has its own event id, and the map stays empty, so only the event itself
            // is recorded.
            logEvent("FT05004", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void statShowDownload() {
        try {
            HashMap<String, String> args = new HashMap<>();
            Log.d("BookDownloadStatAPI", "onShowDownload args = " + args);
            logEvent("FT05005", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
}
