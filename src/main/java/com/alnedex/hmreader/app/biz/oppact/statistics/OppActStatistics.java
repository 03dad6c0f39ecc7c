package com.alnedex.hmreader.app.biz.oppact.statistics;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;

import java.util.HashMap;

/**
 * Statistics of operation activities that promote an app.
 */
public class OppActStatistics extends OppTracker {

    /**
     * The app that the activity links to has been installed.
     */
    public static void reportInstalled(OppAct oppAct) {
        try {
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("i_link_url", oppAct.linkContent);
            extParams.put("i_act_id", String.valueOf(oppAct.id));
            extParams.put("i_pos_id", String.valueOf(oppAct.posId));
            logEvent("FT15008", extParams);
        } catch (Exception e) {
            Logging.e("OppActStatistics", ExceptionUtils.buildException(e));
        }
    }
}
