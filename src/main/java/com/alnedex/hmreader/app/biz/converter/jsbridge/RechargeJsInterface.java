/*
 * Exposes recharge steps to an H5 page through @JavascriptInterface methods and relays each step
 * to a RechargeViewCallback on the UI thread. The page first picks an amount
 * (selecetRechargeAmount) or submits a whole order (gotoRecharge), which replaces the shared
 * order. Channel selection then attaches a PayChannel; for native WeChat or Huawei channels, the
 * order is created through RechargePresenter, while Alipay WAP results come back through
 * aliPayOrderResult. When the page reports that payment ended, syncOrderStatus queries the order
 * by orderNo and reports recharge success or sync failure. The order, source and logBundle fields
 * are shared by every step, and statistics are recorded along the way.
 */
package com.alnedex.hmreader.app.biz.converter.jsbridge;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.presenter2.JSInterface;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;
import com.alnedex.hmreader.app.biz.user.PayUtils;
import com.alnedex.hmreader.app.biz.user.domain.OrderStatus;
import com.alnedex.hmreader.app.biz.user.domain.PayChannel;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;
import com.alnedex.hmreader.app.biz.user.domain.RechargeAmount;
import com.alnedex.hmreader.app.biz.user.domain.RechargeOrder2;
import com.alnedex.hmreader.app.biz.user.pay.callback.OrderStatusCallback;
import com.alnedex.hmreader.app.biz.user.pay.callback.PayOrderCallback;
import com.alnedex.hmreader.app.biz.user.pay.purchase.OrderStatusPresenter;
import com.alnedex.hmreader.app.biz.user.pay.purchase.RechargePresenter;
import com.alnedex.hmreader.app.biz.user.action.RechargeStats;
import com.alnedex.hmreader.common.util.AnalyticsEvents;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeJsInterface extends JSInterface implements Serializable {

    /**
     * Current order, replaced by selecetRechargeAmount and gotoRecharge, then filled in by later
     * steps with the pay channel, orderNo, orderId and orderStatus. selectRechargeChannel and
     * syncOrderStatus dereference it without a null check, so an amount or order must be set
     * first.
     */
    private RechargeOrder2 order;
    private AmountSelectListener amountListener;
    private RechargeViewCallback callback;
    private String source;
    private Bundle logBundle;
    /**
     * Set true in the status query's onStart and false in its onEnd.
     */
    private boolean syncing;

    /**
     * Leaves source and logBundle null; they are passed as-is to the statistics calls.
     */
    public RechargeJsInterface() {

    }

    public RechargeJsInterface(String source, Bundle logBundle) {
        this.source = source;
        this.logBundle = logBundle;
    }

    public RechargeOrder2 getOrder() {
        return order;
    }

    public void setOrder(RechargeOrder2 order) {
        this.order = order;
    }

    public void setAmountListener(AmountSelectListener amountListener) {
        this.amountListener = amountListener;
    }

    public void setCallback(RechargeViewCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void selecetRechargeAmount(String amountJson) {
        // Starts a fresh order holding only the parsed amount, dropping any earlier channel or
        // order number. The listener is called synchronously on the JavaScript bridge thread, not
        // posted to the UI thread.
        RechargeAmount amout = new Gson().fromJson(amountJson, RechargeAmount.class);
        order = new RechargeOrder2();
        order.amount = amout;
        if (amountListener != null) {
            amountListener.onAmountSelected(this, amout);
        }
        RechargeStats.trackRechargeView(source, logBundle, order);
        AnalyticsEvents.rechargeAmountClick(amout, "NOACTIVITY");
        AnalyticsEvents.rechargeChannelEntry(amout, "NOACTIVITY");
        Logging.d("js-recharge", "选择充值金额：" + amountJson);
        Logging.d("js-recharge", "订单信息：" + order.toString());

    }

    /**
     * 解析H5提交的订单，并按所选渠道发起支付
     */
    @JavascriptInterface
    public void gotoRecharge(String channelJson) {
        // The whole order is parsed with Gson, then the nested "channel" object is read again with
        // org.json to build the PayChannel. If that object is missing, the JSONException is
        // handled and the PayChannel keeps its default field values.
        order = new Gson().fromJson(channelJson, RechargeOrder2.class);

        RechargeStats.trackRechargeView(source, logBundle, order);
        AnalyticsEvents.rechargeAmountClick(order.amount, "NOACTIVITY");
        AnalyticsEvents.rechargeChannelEntry(order.amount, "NOACTIVITY");
        Logging.d("js-recharge", "选择充值金额：" + channelJson);
        Logging.d("js-recharge", "订单信息：" + order.toString());

        Logging.d("js-recharge", "选择充值渠道：" + channelJson);
        PayChannel payChannel = new PayChannel();
        try {
            JSONObject obj = new JSONObject(channelJson);
            JSONObject channel = obj.getJSONObject("channel");
            payChannel.channel = channel.optString("channel");
            payChannel.name = channel.optString("name");
        } catch (JSONException e) {
            ExceptionHandler.handle(e);
        }

        order.payChannel = payChannel;
        // JavascriptInterface methods run on a WebView background thread, so every view callback
        // except isWechatInstalled is posted to the UI thread.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onChannelSelected(order.payChannel);
                }
            }
        });
        RechargeStats.trackRechargeSubmit(source, order, logBundle);
        // "alipay_wap" only signals that payment started, because that order's result arrives
        // later through aliPayOrderResult. "wxpay" and Huawei channels create the order natively.
        // "wxpay_wap" only records a click. Any other value does nothing further.
        String channel = order.payChannel.channel;
        if ("alipay_wap".equals(channel)) {

            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPayStarted();
                    }
                }
            });
            //alipy_wap
            AnalyticsEvents.rechargeChannelClick(order.amount.money, "ALIPAY", "NOACTIVITY");
        } else if ("wxpay".equals(channel) || PayUtils.isHwPayChannel(channel)) {
            //微信或者华为原生支付
            AnalyticsEvents.rechargeChannelClick(order.amount.money, "WECHATPAY", "NOACTIVITY");
            // Huawei channels always proceed. "wxpay" proceeds only when there is no callback or
            // the callback reports WeChat installed; otherwise no order is created and no failure
            // is reported.
            if (!"wxpay".equals(channel) || (callback == null || callback.isWechatInstalled())) {
                new RechargePresenter(new PayOrderCallback() {

                    @Override
                    public void onStart() {
                        Dispatch.getInstance().postByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayStarted();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final PayOrderInfo info) {
                        Logging.d("js-recharge", "微信或者华为订单创建完成：" + info.toString());
                        RechargeStats.trackRechargeSuccess(source, order, logBundle);
                        AnalyticsEvents.rechargeOrderCreated("PAGE_RECHARGE_CHANNEL", order, "0000", "NOACTIVITY");
                        // Stores the created order number so that syncOrderStatus can query it
                        // once the page calls payEnd or aliPayEnd.
                        order.orderNo = info.orderNo;
                        Logging.d("js-recharge", "订单信息：" + order.toString());
                        Dispatch.getInstance().postByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onOrderCreated(order, info);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final IflyException exception) {
                        // A null exception produces neither a callback nor failure statistics.
                        if (exception != null) {
                            Dispatch.getInstance().postByUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onPayFailed(exception);
                                    }
                                }
                            });
                            RechargeStats.trackRechargeFailure(source, order, exception.getCode(), logBundle);
                            AnalyticsEvents.rechargeOrderCreated("PAGE_RECHARGE_CHANNEL", order, exception.getCode(), "NOACTIVITY");
                        }
                    }

                    @Override
                    public void onEnd() {
                        // onPayDone is posted from onEnd, which is the presenter's closing
                        // callback.
                        Dispatch.getInstance().postByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayDone();
                                }
                            }
                        });
                    }
                }).recharge(order);
            }
        } else if ("wxpay_wap".equals(channel)) {
            //微信跳转
            AnalyticsEvents.rechargeChannelClick(order.amount.money, "WECHATPAY", "NOACTIVITY");
        }
    }

    /**
     * 选择充值渠道
     */
    @JavascriptInterface
    public void selectRechargeChannel(String json) {
        // Requires order to be set. The value under the key "rechageChannel", spelled as the page
        // sends it, is used as both the channel and its display name.
        Logging.d("js-recharge", "选择充值渠道：" + json);
        PayChannel channel = new PayChannel();
        try {
            JSONObject obj = new JSONObject(json);
            String rechargeChannel = obj.optString("rechageChannel");
            channel.channel = rechargeChannel;
            channel.name = rechargeChannel;
        } catch (JSONException e) {
            ExceptionHandler.handle(e);
        }
        // If parsing failed, this still attaches a PayChannel with default fields, which matches
        // no branch below.
        order.payChannel = channel;

        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onChannelSelected(channel);
                }
            }
        });
        RechargeStats.trackRechargeSubmit(source, order, logBundle);
        if ("alipay_wap".equals(order.payChannel.channel)) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPayStarted();
                    }
                }
            });
            //alipy_wap
            AnalyticsEvents.rechargeChannelClick(order.amount.money, "ALIPAY", "NOACTIVITY");
        } else if ("wxpay".equals(order.payChannel.channel)) {
            AnalyticsEvents.rechargeChannelClick(order.amount.money, "WECHATPAY", "NOACTIVITY");
            // Unlike gotoRecharge, this path handles only "wxpay" natively; Huawei channels fall
            // through with no order created.
            if (callback == null || callback.isWechatInstalled()) {

                new RechargePresenter(new PayOrderCallback() {

                    @Override
                    public void onStart() {
                        Dispatch.getInstance().postByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayStarted();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final PayOrderInfo info) {
                        Logging.d("js-recharge", "微信订单创建完成：" + info.toString());
                        RechargeStats.trackRechargeSuccess(source, order, logBundle);
                        AnalyticsEvents.rechargeOrderCreated("PAGE_RECHARGE_CHANNEL", order, "0000", "NOACTIVITY");
                        order.orderNo = info.orderNo;
                        Logging.d("js-recharge", "订单信息：" + order.toString());
                        Dispatch.getInstance().postByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onOrderCreated(order, info);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final IflyException exception) {
                        if (exception != null) {
                            Dispatch.getInstance().postByUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onPayFailed(exception);
                                    }
                                }
                            });
                            RechargeStats.trackRechargeFailure(source, order, exception.getCode(), logBundle);
                            AnalyticsEvents.rechargeOrderCreated("PAGE_RECHARGE_CHANNEL", order, exception.getCode(), "NOACTIVITY");
                        }
                    }

                    @Override
                    public void onEnd() {
                        Dispatch.getInstance().postByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayDone();
                                }
                            }
                        });
                    }
                }).recharge(order);
            }
        }
    }

    @JavascriptInterface
    public void aliPayOrderResult(String json) {
        // An "orderResult" of "0000" counts as success and stores "orderNo" on the order. Any
        // other value, including "" from optString for a missing key, posts onPayFailed with a
        // null exception.
        Logging.d("js-recharge", "支付宝订单创建完成：" + json);
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            final String orderResult = obj.optString("orderResult");
            final String orderNo = obj.optString("orderNo");

            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    Logging.i("JsRecharge", "LogUtils message currentThread:" + Thread.currentThread().getName());
                    if (callback != null) {
                        callback.onOrderCreated(order, null);
                    }
                }
            });
            if (order != null) {
                if ("0000".equals(orderResult)) {
                    order.orderNo = orderNo;
                    Logging.d("js-recharge", "订单信息：" + order.toString());

                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onOrderCreated(order, null);
                            }
                        }
                    });

                } else {
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onPayFailed((IflyException) null);
                            }
                        }
                    });
                }
                // Records success or failure statistics for the same result code.
                handlePayResult(order, orderResult);
            }

        } catch (JSONException e) {
            ExceptionHandler.handle(e);
        }

        // Posted after the try block, so onPayDone reaches the view even when the JSON cannot be
        // parsed.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayDone();
                }
            }
        });
    }

    /**
     * Alipay completion; like payEnd, it triggers an order status sync only when an order exists.
     */
    @JavascriptInterface
    public void aliPayEnd() {
        Logging.d("js-recharge", "支付宝支付完成");
        onPayEnd();
    }

    @JavascriptInterface
    public void payEnd(String json) {
        // The json argument is only logged.
        Logging.d("js-recharge", "微信支付完成" + json);
        onPayEnd();

    }

    @Override
    @JavascriptInterface
    public boolean isInstallApp(String packageName) {
        // packageName is not used. The answer is the callback's WeChat check, and false when no
        // callback is set.
        return callback != null && callback.isWechatInstalled();
    }

    /**
     * A result of "0000" is sent to analytics as "0000", and any other value is sent as "9999",
     * while RechargeStats receives the raw code. The null check uses the parameter, but analytics
     * reads the field; both hold the same order when called from aliPayOrderResult.
     */
    private void handlePayResult(RechargeOrder2 order, String orderResult) {
        if ("0000".equals(orderResult)) {
            if (order != null) {
                RechargeStats.trackRechargeSuccess(source, order, logBundle);
                AnalyticsEvents.rechargeOrderCreated("PAGE_RECHARGE_CHANNEL", this.order, "0000", "NOACTIVITY");
            }
        } else {
            if (order != null) {
                RechargeStats.trackRechargeFailure(source, order, orderResult, logBundle);
                AnalyticsEvents.rechargeOrderCreated("PAGE_RECHARGE_CHANNEL", this.order, "9999", "NOACTIVITY");
            }
        }
    }

    private void onPayEnd() {
        if (order != null) {
            syncOrderStatus();
        }
    }

    /**
     * Needs order and its orderNo, which comes from an earlier order-creation step. An analytics
     * result of "SUCCESS" is recorded before the query answers.
     */
    public void syncOrderStatus() {
        if (syncing) {
            Logging.e("js-recharge", "正在同步订单状态");
        }
        AnalyticsEvents.rechargeOrderResult("PAGE_RECHARGE_CHANNEL", order, "SUCCESS", "NOACTIVITY");
        new OrderStatusPresenter(new OrderStatusCallback() {

            @Override
            public void onStart() {
                syncing = true;
                Logging.d("js-recharge", "同步订单状态开始");
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSyncStart();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(OrderStatus orderStatus) {
                // orderId is stored as text, so a numeric id such as 1024 becomes "1024".
                order.orderId = String.valueOf(orderStatus.orderId);
                order.orderStatus = orderStatus.orderStatus;
                Logging.d("js-recharge", "订单信息：" + order.toString());
                // Status "02" is handled as a successful recharge. It scores tag "04" through
                // JsUserHelper.markUserTag, stores the is_recharge_user preference as true, and
                // posts onRechargeSuccess. Any other status only records a failure statistic and
                // sends nothing to the view.
                if ("02".equals(orderStatus.orderStatus)) {
                    //充值成功
                    JsUserHelper.markUserTag("04");
                    RechargeStats.trackRechargeCompleted(source, logBundle, order);
                    OppTracker.reportRechargeGift(source, logBundle, order, null);
                    PreferenceUtils.getInstance().putBoolean("is_recharge_user", true);
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onRechargeSuccess(order);
                            }
                        }
                    });

                } else {
                    RechargeStats.trackRechargeFailed(source, logBundle, order);
                }
            }

            @Override
            public void onFailed(final IflyException exception) {
                // onSyncFailed is posted even with a null exception; only the log line needs a
                // non-null one.
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSyncFailed(exception);
                        }
                    }
                });
                if (exception != null) {
                    Logging.e("js-recharge", "同步订单状态失败：" + exception.getMessage());
                }
            }

            @Override
            public void onEnd() {
                // Cleared in onEnd, the query's closing callback.
                syncing = false;
                Logging.d("js-recharge", "同步订单状态结束");
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSyncEnd();
                        }
                    }
                });
            }
        }).queryOrderStatus(order.orderNo);
        // Balance refresh is requested once queryOrderStatus returns, without reference to the
        // query's outcome.
        ModuleRegistry.getUserModule().queryBalanceInfo(true, null);
    }

    /**
     * Called synchronously from selecetRechargeAmount on the JavaScript bridge thread, with this
     * instance and the parsed amount.
     */
    public interface AmountSelectListener {

        public void onAmountSelected(RechargeJsInterface jsInterface, RechargeAmount amount);

    }

    /**
     * Every method except isWechatInstalled is invoked through Dispatch.postByUIThread.
     * isWechatInstalled is called directly on the bridge thread, so it must be callable off the UI
     * thread.
     */
    public interface RechargeViewCallback {

        public void onPayStarted();

        public void onPayFailed(IflyException e);

        public void onChannelSelected(PayChannel channel);

        public void onRechargeSuccess(RechargeOrder2 order);

        public void onOrderCreated(RechargeOrder2 order, PayOrderInfo orderInfo);

        public void onPayDone();

        public void onSyncFailed(IflyException e);

        public void onSyncStart();

        public void onSyncEnd();

        public boolean isWechatInstalled();

    }

}
