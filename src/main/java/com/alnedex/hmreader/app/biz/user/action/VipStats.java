/*
 * Sends analytics events for the VIP purchase flow: page entry and exit, order creation and
 * payment outcome. Order-based methods read the product id, price and cycle text, from
 * formatVipCycle, out of an OpenVIPOrder. They map order.channel.channel to a numeric pay-channel
 * code, merge bundle data through logActivityFromBundle, and call logEvent. buildVipLogBundle
 * returns a copy of an activity's log bundle with the click source added under "vip.form.bundle",
 * which can be passed as a logBundle argument. Creation success and failure share one event code,
 * as do the three payment outcomes, with a status field telling them apart. Exceptions inside each
 * try are caught and logged under "statlog".
 */
package com.alnedex.hmreader.app.biz.user.action;

import android.os.Bundle;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.domain.OpenVIPOrder;

import java.util.HashMap;

/**
 * Holds no state; all methods are static and rely only on their arguments, the inherited helpers
 * and the app's string resources.
 */
public class VipStats extends StatHelper {

    /**
     * 进入VIP页面
     * @param formFrom 点击来源
     */
    public static void trackVipPageView(HMBaseActivity activity, String formFrom) {
        // activity must be non-null, because this check sits outside the try. d_vip_from is added
        // only when StringUtils.isNotBlank accepts formFrom. It is put after
        // logActivityFromBundle, so it replaces any same-named key from the bundle.
        if (activity.getPagePath() == null) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", activity.getPagePath());
            logActivityFromBundle(activity.getLogBundle(), params);
            if (StringUtils.isNotBlank(formFrom)) {
                params.put("d_vip_from", formFrom);
            }
            logEvent("FT13001", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 购买VIP订单生成
     * @param path 当前页面path
     */
    public static void trackVipOrderCreated(String path, Bundle logBundle, OpenVIPOrder order) {
        // No path check, so a null path is stored as a null value. order, order.vip and
        // order.channel must be non-null; otherwise the NullPointerException is caught and nothing
        // is sent. order.vip.id goes through String.valueOf, while order.vip.money is stored as it
        // is.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            logActivityFromBundle(logBundle, params);
            params.put("i_vip_product_id", String.valueOf(order.vip.id));
            params.put("i_vip_balance", order.vip.money);
            params.put("i_vip_cycle", formatVipCycle(order.vip.cycle, order.vip.unit));
            // "alipay" and "alipay_wap" both map to "2" and "wxpay" maps to "3"; any other
            // channel, including null, leaves i_pay_channel out. No "hwpay_iap" case exists in
            // this class.
            if ("alipay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("alipay_wap".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("wxpay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "3");
            }
            logEvent("FT13002", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 购买VIP订单生成成功
     * @param path 当前页面path
     */
    public static void trackVipOrderSuccess(String path, Bundle logBundle, OpenVIPOrder order) {
        // Shares FT13003 with trackVipOrderFailure. Only this one adds i_vip_order_id, and
        // i_vip_ordergen_status is "success" here against "fail" there, where err_code is added
        // instead.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            logActivityFromBundle(logBundle, params);
            params.put("i_vip_product_id", String.valueOf(order.vip.id));
            params.put("i_vip_balance", order.vip.money);
            params.put("i_vip_cycle", formatVipCycle(order.vip.cycle, order.vip.unit));
            if ("alipay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("alipay_wap".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("wxpay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "3");
            }
            params.put("i_vip_order_id", order.orderNo);
            params.put("i_vip_ordergen_status", "success");
            logEvent("FT13003", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 购买VIP订单生成失败
     * @param path 当前页面path
     */
    public static void trackVipOrderFailure(String path, Bundle logBundle, OpenVIPOrder order, String errcode) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            logActivityFromBundle(logBundle, params);
            params.put("i_vip_product_id", String.valueOf(order.vip.id));
            params.put("i_vip_balance", order.vip.money);
            params.put("i_vip_cycle", formatVipCycle(order.vip.cycle, order.vip.unit));
            if ("alipay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("alipay_wap".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("wxpay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "3");
            }
            params.put("i_vip_ordergen_status", "fail");
            params.put("err_code", errcode);
            logEvent("FT13003", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    public static void trackVipPaySuccess(String path, OpenVIPOrder order, String orderId, Bundle logBundle, String formFrom) {
        // Of the methods here that take a path string, only this one checks it, using
        // StringUtils.isBlank. A rejected path is logged and skipped before any order field is
        // read.
        if (StringUtils.isBlank(path)) {
            Logging.e("statlog", "path is null");
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            logActivityFromBundle(logBundle, params);
            params.put("i_vip_product_id", String.valueOf(order.vip.id));
            params.put("i_vip_balance", order.vip.money);
            params.put("i_vip_cycle", formatVipCycle(order.vip.cycle, order.vip.unit));
            if ("alipay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("alipay_wap".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("wxpay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "3");
            }
            // The order id comes from the orderId argument rather than order.orderNo, which the
            // failure and cancel events use.
            params.put("i_vip_order_id", orderId);
            // giftType 1 or 2 picks the gift key, and other values add neither. giftAmount is
            // written through String.valueOf without formatMoney, unlike the gift values in
            // RechargeStats.
            if (1 == order.vip.giftType) {// 余票
                params.put("i_give_ypgift_limit", String.valueOf(order.vip.giftAmount));
            } else if (2 == order.vip.giftType) {// 代金券
                params.put("i_give_djqgift_limit", String.valueOf(order.vip.giftAmount));
            }
            params.put("i_vip_order_status", "success");
            if (StringUtils.isNotBlank(formFrom)) {
                params.put("d_vip_from", formFrom);
            }
            // d_vip_from is put last and only when non-blank, so it replaces any same-named key
            // from the bundle.
            logEvent("FT13005", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * FT13005 is shared by pay success, failure and cancel. i_vip_order_status carries "success",
     * "fail" or "cancel", and only this failure event adds err_code.
     */
    public static void trackVipPayFailure(String path, Bundle logBundle, OpenVIPOrder order, String errcode) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            logActivityFromBundle(logBundle, params);
            params.put("i_vip_product_id", String.valueOf(order.vip.id));
            params.put("i_vip_balance", order.vip.money);
            params.put("i_vip_cycle", formatVipCycle(order.vip.cycle, order.vip.unit));
            if ("alipay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("alipay_wap".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("wxpay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "3");
            }
            if (1 == order.vip.giftType) {// 余票
                params.put("i_give_ypgift_limit", String.valueOf(order.vip.giftAmount));
            } else if (2 == order.vip.giftType) {// 代金券
                params.put("i_give_djqgift_limit", String.valueOf(order.vip.giftAmount));
            }
            params.put("i_vip_order_id", order.orderNo);
            params.put("i_vip_order_status", "fail");
            params.put("err_code", errcode);
            logEvent("FT13005", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Same fields as trackVipPayFailure except err_code, with status "cancel"; the path and bundle
     * come from the caller, not from an activity.
     */
    public static void trackVipPayCancel(String path, Bundle logBundle, OpenVIPOrder order) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            logActivityFromBundle(logBundle, params);
            params.put("i_vip_product_id", String.valueOf(order.vip.id));
            params.put("i_vip_balance", order.vip.money);
            params.put("i_vip_cycle", formatVipCycle(order.vip.cycle, order.vip.unit));
            if ("alipay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("alipay_wap".equals(order.channel.channel)) {
                params.put("i_pay_channel", "2");
            } else if ("wxpay".equals(order.channel.channel)) {
                params.put("i_pay_channel", "3");
            }
            if (1 == order.vip.giftType) {// 余票
                params.put("i_give_ypgift_limit", String.valueOf(order.vip.giftAmount));
            } else if (2 == order.vip.giftType) {// 代金券
                params.put("i_give_djqgift_limit", String.valueOf(order.vip.giftAmount));
            }
            params.put("i_vip_order_id", order.orderNo);
            params.put("i_vip_order_status", "cancel");
            logEvent("FT13005", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * @param path 当前页面path
     */
    public static void trackVipPageExit(String path) {
        // Sends only the path, with no bundle data. A null path is stored as a null value rather
        // than skipped.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            logEvent("FT13006", params);
        } catch (Exception e) {
            Logging.e("statlog", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Turns a cycle count and unit into text through a formatted string resource read via
     * HMApp.getApp(). For example, cycle 3 with UNIT_MONTH gives R.string.cycle_month formatted
     * with 3. Units other than UNIT_DAY and UNIT_MONTH give "UNKNOWN".
     */
    private static String formatVipCycle(int cycle, int cycleUnit) {
        if (cycleUnit == OpenVIPOrder.VIPItem.UNIT_DAY) {
            return HMApp.getApp().getString(R.string.cycle_day, cycle);
        } else if (cycleUnit == OpenVIPOrder.VIPItem.UNIT_MONTH) {
            return HMApp.getApp().getString(R.string.cycle_month, cycle);
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Copies the activity's log bundle with new Bundle(Bundle), so adding the source key leaves
     * the activity's own bundle unchanged. A null activity or a null log bundle yields a new empty
     * bundle. The source key is always set, even when formForm is null.
     */
    public static Bundle buildVipLogBundle(HMBaseActivity activity, String formForm) {
        Bundle logBundle = activity != null ? activity.getLogBundle() : null;
        Bundle bundle = logBundle == null ? new Bundle() : new Bundle(logBundle);
        bundle.putString("vip.form.bundle", formForm);
        return bundle;
    }
}
