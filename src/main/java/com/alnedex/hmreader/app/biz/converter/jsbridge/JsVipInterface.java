/*
 * Drives a VIP purchase started by the web page and reports each step to a VipPayListener. openVIP
 * parses the order. For app payment channels it creates a pay order natively; for any other
 * channel the page creates the order and reports back through aliPayOrderResult. After payment the
 * page calls aliPayEnd or payEnd, which query the order status. On the paid status the code marks
 * the user as VIP and refreshes VIP info. The order from openVIP is kept in a field that the later
 * payment calls read, so openVIP must run first.
 */
package com.alnedex.hmreader.app.biz.converter.jsbridge;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.presenter2.JSInterface;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;
import com.alnedex.hmreader.app.biz.user.PayUtils;
import com.alnedex.hmreader.app.biz.user.action.VipStats;
import com.alnedex.hmreader.app.biz.user.domain.OpenVIPOrder;
import com.alnedex.hmreader.app.biz.user.domain.OrderStatus;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.OrderStatusCallback;
import com.alnedex.hmreader.app.biz.user.pay.purchase.OrderStatusPresenter;
import com.alnedex.hmreader.app.biz.user.vip.fetch.PayOrderFetcher;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsVipInterface extends JSInterface implements Serializable {
    private VipPayListener payListener;
    private Bundle extras;
    private String fromSource;
    /**
     * Replaced on every openVIP call, then filled in with the order number, id and status as the
     * flow goes on.
     */
    private OpenVIPOrder vipOrder;
    private String entrance;
    /**
     * Set in the status query's onStart and cleared in its onEnd.
     */
    private boolean syncing;

    /**
     * fromSource, extras and entrance are only passed on to the statistics and tracking calls.
     */
    public JsVipInterface(String fromSource, Bundle extras, String entrance) {
        this.fromSource = fromSource;
        this.extras = extras;
        this.entrance = entrance;
    }

    public void setPayListener(VipPayListener payListener) {
        this.payListener = payListener;
    }

    public OpenVIPOrder getVipOrder() {
        return vipOrder;
    }

    @JavascriptInterface
    public void openVIP(String vipData) {
        Logging.d("js-open-vip", "开通VIP：" + vipData);
        // Gson throws on malformed JSON, and the exception leaves this bridge method; JSON that
        // parses but lacks vip or channel is logged and ignored.
        vipOrder = new Gson().fromJson(vipData, OpenVIPOrder.class);
        if (vipOrder == null || vipOrder.vip == null || vipOrder.channel == null) {
            Logging.e("js-open-vip", "参数信息有误");
            return;
        }
        if (payListener != null) {
            payListener.onVipOrderReady(vipOrder);
        }
        String channel = vipOrder.channel.channel;
        // Native order creation runs only for "wxpay" or a channel that PayUtils.isHwPayChannel
        // accepts, and never for "alipay_wap"; any other channel goes straight to tracking.
        if (!"alipay_wap".equals(channel)
                && ("wxpay".equals(channel) || PayUtils.isHwPayChannel(channel))) {
            if ("wxpay".equals(channel)) {
                // For "wxpay", when the listener reports that the app is not installed, the method
                // returns before creating an order or tracking anything.
                if (payListener != null && !payListener.isAppInstalled()) {
                    return;
                }
            }
            new PayOrderFetcher(new PayOrderFetcher.PayOrderCallback() {
                @Override
                public void onStart2() {

                }

                @Override
                public void onSuccess(final PayOrderInfo payOrder) {
                    // The order number from the server is written onto the page's order, so the
                    // later status query uses it.
                    vipOrder.orderNo = payOrder.orderNo;
                    Logging.d("js-open-vip", "微信或者华为订单创建完成：" + vipOrder.toString());
                    VipStats.trackVipOrderCreated(fromSource, extras, vipOrder);
                    if (payListener != null) {
                        payListener.onPayOrderCreated(vipOrder, payOrder);
                    }
                }

                @Override
                public void onError(IflyException e) {
                    Logging.e("js-open-vip", "微信订单创建失败");
                    // A null exception is only logged, with no failure tracking and no
                    // onPayFailed.
                    if (e != null) {
                        VipStats.trackVipOrderFailure(fromSource, extras, vipOrder, e.getCode());
                        if (payListener != null) {
                            payListener.onPayFailed(e);
                        }
                    }
                }

                @Override
                public void onFinish2() {
                    if (payListener != null) {
                        payListener.onPayFinished();
                    }
                }
            }).createPayOrder(vipOrder.vip.id, channel);
        }
        VipStats.trackVipOrderCreated(fromSource, extras, vipOrder);
    }

    @JavascriptInterface
    public void aliPayOrderResult(String payInfo) {
        Logging.d("js-open-vip", "支付宝订单创建完成：" + payInfo);
        try {
            JSONObject info = new JSONObject(payInfo);
            String result = info.optString("orderResult");
            String orderNo = info.optString("orderNo");
            if (payListener != null) {
                payListener.onPayOrderCreated(vipOrder, null);
            }
            if (vipOrder != null) {
                if ("0000".equals(result)) {
                    vipOrder.orderNo = orderNo;
                    Logging.d("js-open-vip", "订单信息：" + vipOrder.toString());
                    if (payListener != null) {
                        payListener.onPayOrderCreated(vipOrder, null);
                    }
                } else {
                    if (payListener != null) {
                        payListener.onPayFailed(null);
                    }
                }
            }
            VipStats.trackVipOrderCreated(fromSource, extras, vipOrder);
        } catch (JSONException e) {
            ExceptionHandler.handle(e);
        }

        // onPayFinished sits outside the try, so it runs after a JSON error too.
        if (payListener != null) {
            payListener.onPayFinished();
        }
    }

    @JavascriptInterface
    public void aliPayEnd() {
        Logging.d("js-open-vip", "支付宝支付完成");
        // Both payment-end callbacks lead to the same status query; payEnd's argument is only
        // logged, and the query uses vipOrder.orderNo.
        syncOrderStatus();
    }

    @JavascriptInterface
    public void payEnd(String orderNo) {
        Logging.d("js-open-vip", "微信支付完成" + orderNo);
        syncOrderStatus();
    }

    @Override
    @JavascriptInterface
    public boolean isInstallApp(String type) {
        // The type argument is ignored; the answer comes only from the listener and is false when
        // there is none.
        return payListener != null && payListener.isAppInstalled();
    }

    public void syncOrderStatus() {
        if (syncing) {
            Logging.e("js-open-vip", "正在同步订单状态");
        }
        // vipOrder must be set before this runs, because its orderNo is the query key and the
        // success branch writes back into it.
        new OrderStatusPresenter(new OrderStatusCallback() {
            @Override
            public void onStart() {
                syncing = true;
                Logging.d("js-open-vip", "同步订单状态开始");
                if (payListener != null) {
                    payListener.onPayStart();
                }
            }

            @Override
            public void onSuccess(OrderStatus orderStatus) {
                if (orderStatus != null) {
                    vipOrder.orderId = String.valueOf(orderStatus.orderId);
                    vipOrder.orderStatus = orderStatus.orderStatus;
                    Logging.i("js-open-vip", "订单信息：" + vipOrder.toString());
                    // Only status "02" marks the user as VIP in preferences, reports the recharge
                    // gift, tags the user, calls onOrderSuccess with the page's callback script
                    // and refreshes VIP info; other statuses only update the order fields.
                    if ("02".equals(orderStatus.orderStatus)) {
                        PreferenceUtils.getInstance().putBoolean("is_open_vip_user", true);
                        OppTracker.reportRechargeGift(fromSource, extras, null, vipOrder);
                        JsUserHelper.markUserTag("05");
                        // A listener exception is caught here so that the statistics and VIP
                        // refresh after it still run.
                        try {
                            if (payListener != null) {
                                payListener.onOrderSuccess(vipOrder, "javascript:clientPaySuccessCallback()");
                            }
                        } catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                        VipStats.trackVipPaySuccess(fromSource, vipOrder, String.valueOf(orderStatus.orderId), extras, entrance);
                        ModuleRegistry.getUserModule().queryVIPInfo(true, null);
                    }
                } else {
                    Logging.e("js-open-vip", "订单状态为空");
                }
            }

            @Override
            public void onFailed(IflyException e) {
                // A null exception produces no log and no onSyncFailed.
                if (e != null) {
                    Logging.e("js-open-vip", "同步订单状态失败：" + e.getMessage());
                    if (payListener != null) {
                        payListener.onSyncFailed(e);
                    }
                }
            }

            @Override
            public void onEnd() {
                // Clearing the flag in onEnd lets the next sync start without the busy log.
                syncing = false;
                Logging.d("js-open-vip", "同步订单状态结束");
                if (payListener != null) {
                    payListener.onSyncEnd();
                }
            }
        }).queryOrderStatus(vipOrder.orderNo);
        // The balance refresh is requested on every sync, whatever the status result turns out to
        // be.
        ModuleRegistry.getUserModule().queryBalanceInfo(true, null);
    }

    /**
     * Host callbacks for the purchase flow; onPayOrderCreated receives a null PayOrderInfo for
     * orders the page created itself.
     */
    public interface VipPayListener {
        void onPayOrderCreated(OpenVIPOrder vipOrder, PayOrderInfo payOrderInfo);

        void onPayFinished();

        void onPayFailed(IflyException e);

        void onPayStart();

        boolean isAppInstalled();

        void onVipOrderReady(OpenVIPOrder vipOrder);

        void onOrderSuccess(OpenVIPOrder vipOrder, String callback);

        void onSyncFailed(IflyException e);

        void onSyncEnd();
    }

}
