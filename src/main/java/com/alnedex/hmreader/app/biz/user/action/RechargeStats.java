/*
 * Builds and sends recharge-flow analytics events from a page path, a log bundle and a
 * RechargeOrder2 order. Each method fills a new map with the path and the values of getBalanceText
 * and getVouBalanceText. It then adds order fields such as the formatted amount, the order number
 * and a numeric channel code derived from payChannel.channel. Finally it merges bundle data
 * through logActivityFromBundle and calls logEvent with a fixed code. Several outcomes share one
 * event code and are told apart by a result field. Exceptions inside each try, such as those from
 * null order fields, are caught and logged under "statlog", and that event is then not sent.
 */
package com.alnedex.hmreader.app.biz.user.action;

import android.os.Bundle;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.app.biz.user.domain.RechargeOrder2;

import java.util.HashMap;

/**
 * Holds no state; every method is static and works only on its arguments and the inherited
 * helpers.
 */
public class RechargeStats extends StatHelper {

    /**
     * A null path returns silently, without the "path is null" error log that PageStats writes for
     * the same case.
     */
    public static void trackRechargePage(String path, Bundle logBundle) {
        if (path == null) {
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            params.put("i_balance", getBalanceText());
            params.put("i_balance_vou", getVouBalanceText());
            logActivityFromBundle(logBundle, params);
            logEvent("FT11001", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Unlike trackRechargePage this has no path check, so a null path is stored as a null d_path
     * value. order and order.amount must be non-null; otherwise the NullPointerException is caught
     * and the event is not sent.
     */
    public static void trackRechargeView(String path, Bundle logBundle, RechargeOrder2 order) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            params.put("i_balance", getBalanceText());
            params.put("i_balance_vou", getVouBalanceText());
            params.put("c_recharge_amount", StringUtils.formatMoney(order.amount.money));
            logActivityFromBundle(logBundle, params);
            logEvent("FT11002", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    public static void trackRechargeSubmit(String path, RechargeOrder2 order, Bundle logBundle) {
        if (path == null) {
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            params.put("i_balance", getBalanceText());
            params.put("i_balance_vou", getVouBalanceText());
            params.put("c_recharge_amount", StringUtils.formatMoney(order.amount.money));
            // Maps payChannel.channel to a code: "alipay" and "alipay_wap" both give "2", and
            // "wxpay" gives "3". Any other value, including null, leaves i_recharge_channel out.
            // Comparing from the literal keeps a null channel from throwing.
            if ("alipay".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "2");
            } else if ("alipay_wap".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "2");
            } else if ("wxpay".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "3");
            }
            logActivityFromBundle(logBundle, params);
            logEvent("FT11003", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Passes an empty errcode, which trackRechargeResult ignores because err_code is written only
     * for the "fail" result.
     */
    public static void trackRechargeSuccess(String path, RechargeOrder2 order, Bundle logBundle) {
        trackRechargeResult(path, order, "success", "", logBundle);
    }

    public static void trackRechargeFailure(String path, RechargeOrder2 order, String errcode, Bundle logBundle) {
        trackRechargeResult(path, order, "fail", errcode, logBundle);
    }

    /**
     * Shared body for the success and failure events, both sent as FT11004 and told apart by
     * i_rechargeorder_state. Its channel mapping also turns "hwpay_iap" into "4", which the other
     * methods here do not. For result "success" it adds order.orderNo; for "fail" it adds errcode;
     * any other result string adds neither.
     */
    private static void trackRechargeResult(String path, RechargeOrder2 order, String result, String errcode, Bundle logBundle) {
        if (path == null) {
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            params.put("i_balance", getBalanceText());
            params.put("i_balance_vou", getVouBalanceText());
            params.put("c_recharge_amount", StringUtils.formatMoney(order.amount.money));
            if ("alipay".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "2");
            } else if ("alipay_wap".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "2");
            } else if ("wxpay".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "3");
            } else if ("hwpay_iap".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "4");
            }
            params.put("i_rechargeorder_state", result);
            if ("success".equals(result)) {
                params.put("i_rechargeorder_no", order.orderNo);
            }
            if ("fail".equals(result)) {
                params.put("err_code", errcode);
            }
            logActivityFromBundle(logBundle, params);
            logEvent("FT11004", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Reports a finished recharge under FT11006, the same code used by trackRechargeFailed and
     * trackRechargeCancel; i_recharge_result ("success", "fail" or "cancel") tells the three
     * apart. There is no path check here.
     */
    public static void trackRechargeCompleted(String path, Bundle logBundle, RechargeOrder2 order) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            params.put("i_balance", getBalanceText());
            params.put("i_balance_vou", getVouBalanceText());
            params.put("c_recharge_amount", StringUtils.formatMoney(order.amount.money));
            if ("alipay".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "2");
            } else if ("alipay_wap".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "2");
            } else if ("wxpay".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "3");
            }
            params.put("i_rechargeorder_no", order.orderNo);
            params.put("i_recharge_result", "success");
            // giftType 1 puts the gift under i_give_ypgift_limit and giftType 2 under
            // i_give_djqgift_limit; any other value adds neither key. giveBookToken is turned into
            // a string with String.valueOf before formatMoney is applied, e.g. a value of 5 is
            // passed to it as "5".
            if (1 == order.amount.giftType) {// 余票
                params.put("i_give_ypgift_limit", StringUtils.formatMoney(String.valueOf(order.amount.giveBookToken)));
            } else if (2 == order.amount.giftType) {// 代金券
                params.put("i_give_djqgift_limit", StringUtils.formatMoney(String.valueOf(order.amount.giveBookToken)));
            }
            logActivityFromBundle(logBundle, params);
            logEvent("FT11006", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    public static void trackRechargeFailed(String path, Bundle logBundle, RechargeOrder2 order) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            params.put("i_balance", getBalanceText());
            params.put("i_balance_vou", getVouBalanceText());
            params.put("c_recharge_amount", StringUtils.formatMoney(order.amount.money));
            if ("alipay".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "2");
            } else if ("alipay_wap".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "2");
            } else if ("wxpay".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "3");
            }
            params.put("i_rechargeorder_no", order.orderNo);
            params.put("i_recharge_result", "fail");
            // err_code here is taken from order.orderStatus, not from a code supplied by the
            // caller as in trackRechargeFailure.
            params.put("err_code", order.orderStatus);
            if (1 == order.amount.giftType) {// 余票
                // The gift keys in the failed and cancel events are i_ypgift_limit and
                // i_djqgift_limit, without the "give_" part used in trackRechargeCompleted.
                params.put("i_ypgift_limit", StringUtils.formatMoney(String.valueOf(order.amount.giveBookToken)));
            } else if (2 == order.amount.giftType) {// 代金券
                params.put("i_djqgift_limit", StringUtils.formatMoney(String.valueOf(order.amount.giveBookToken)));
            }
            logActivityFromBundle(logBundle, params);
            logEvent("FT11006", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Reads the path and log bundle from the activity. A null page path returns silently before
     * the try, and a null activity throws to the caller.
     */
    public static void trackRechargeCancel(HMBaseActivity activity, RechargeOrder2 order) {
        if (activity.getPagePath() == null) {
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            params.put("i_balance", getBalanceText());
            params.put("i_balance_vou", getVouBalanceText());
            params.put("c_recharge_amount", StringUtils.formatMoney(order.amount.money));
            if ("alipay".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "2");
            } else if ("alipay_wap".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "2");
            } else if ("wxpay".equals(order.payChannel.channel)) {
                params.put("i_recharge_channel", "3");
            }
            params.put("i_rechargeorder_no", order.orderNo);
            params.put("i_recharge_result", "cancel");
            if (1 == order.amount.giftType) {// 余票
                params.put("i_ypgift_limit", StringUtils.formatMoney(String.valueOf(order.amount.giveBookToken)));
            } else if (2 == order.amount.giftType) {// 代金券
                params.put("i_djqgift_limit", StringUtils.formatMoney(String.valueOf(order.amount.giveBookToken)));
            }
            logActivityFromBundle(activity.getLogBundle(), params);
            logEvent("FT11006", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }
}
