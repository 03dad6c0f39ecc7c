/*
 * Reports page-level analytics events for the user section. Each static method reads the calling
 * activity's page path, writes a "statlog" error and stops when that path is null, and otherwise
 * fills a new string map with the path under "d_path" plus event-specific fields before passing it
 * to the inherited logEvent with a fixed event code. Some methods also hand the map and the
 * activity's log bundle to logActivityFromBundle, and the balance methods add the results of
 * getBalanceText and getVouBalanceText. Any exception thrown inside a method's try block is caught
 * and logged, so a tracking failure there does not reach the caller.
 */
package com.alnedex.hmreader.app.biz.user.action;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.stat.StatHelper;

import java.util.HashMap;

/**
 * 页面相关统计
 */
public class PageStats extends StatHelper {

    /**
     * The null check sits before the try block, so activity must be non-null; a null activity
     * throws a NullPointerException to the caller instead of being logged. Each call builds its
     * own map, so no state is shared between events or threads here.
     */
    public static void trackPageView(HMBaseActivity activity) {
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            logEvent("FT10001", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    public static void trackBalanceView(HMBaseActivity activity) {
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            // Both balance values are fetched at call time through the inherited getters and are
            // not cached, so each event carries whatever those getters return at that moment.
            params.put("i_balance", getBalanceText());
            params.put("i_balance_vou", getVouBalanceText());
            logEvent("FT10002", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Sends exactly the same three fields as trackBalanceView and trackBalanceRecharge, so the
     * event code is the only thing that tells these three events apart.
     */
    public static void trackBalanceClick(HMBaseActivity activity) {
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            params.put("i_balance", getBalanceText());
            params.put("i_balance_vou", getVouBalanceText());
            logEvent("FT10003", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    public static void trackBalanceRecharge(HMBaseActivity activity) {
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            params.put("i_balance", getBalanceText());
            params.put("i_balance_vou", getVouBalanceText());
            logEvent("FT10004", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    public static void trackRechargeEntry(HMBaseActivity activity) {
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            // logActivityFromBundle gets the map after d_path is set; because HashMap.put
            // overwrites, any same-named key it writes would replace the path.
            logActivityFromBundle(activity.getLogBundle(), params);
            logEvent("FT10005", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    public static void trackGiftEntry(HMBaseActivity activity) {
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            logActivityFromBundle(activity.getLogBundle(), params);
            logEvent("FT10006", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    public static void trackVipEntry(HMBaseActivity activity) {
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            logActivityFromBundle(activity.getLogBundle(), params);
            logEvent("FT10007", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * channel and the result are put after logActivityFromBundle, so they replace any same-named
     * keys it adds. A null channel is stored as a null value, which HashMap allows.
     */
    public static void trackLoginSuccess(HMBaseActivity activity, String channel) {
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            logActivityFromBundle(activity.getLogBundle(), params);
            params.put("i_login_channel", channel);
            params.put("i_login_result", "success");
            logEvent("FT10008", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Uses the same event code FT10008 as trackLoginSuccess; the i_login_result value "fail" and
     * the extra err_code key are what separate the two.
     */
    public static void trackLoginFailure(HMBaseActivity activity, String channel, String errcode) {
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            logActivityFromBundle(activity.getLogBundle(), params);
            params.put("i_login_channel", channel);
            params.put("i_login_result", "fail");
            params.put("err_code", errcode);
            logEvent("FT10008", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Sends only the page path; no bundle data and no balance are attached, the same as
     * trackPageView and trackAccountView.
     */
    public static void trackLogout(HMBaseActivity activity) {
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            logEvent("FT10009", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    public static void trackAccountView(HMBaseActivity activity) {
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            logEvent("FT10010", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }
}
