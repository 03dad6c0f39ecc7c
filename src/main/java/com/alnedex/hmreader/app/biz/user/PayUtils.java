/*
 * Starts an in-app payment through HMSAgent.Pay from a PayOrderInfo and reports the outcome
 * through PayCallback. buildPayReq copies the order's channel-result fields into a PayReq and uses
 * the order number as the request id. The result handler turns return code 0 with a result object
 * into success, sends three specific codes to neither callback, and treats every other code as a
 * failure.
 */
package com.alnedex.hmreader.app.biz.user;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;

/**
 * 支付帮助类
 */
public class PayUtils {

    /**
     * callback is not null-checked, so it must be non-null for any code outside the three silent
     * ones.
     */
    public static void startPay(PayOrderInfo payOrderInfo, final PayCallback callback) {
        Logging.i("paylog", "pay: begin");
        HMSAgent.Pay.pay(buildPayReq(payOrderInfo), new PayHandler() {
            @Override
            public void onResult(int retCode, Object obj) {
                // A null obj casts without error and is handled in handlePayResult.
                handlePayResult(retCode, (PayResultInfo) obj);
            }

            public void handlePayResult(int retCode, PayResultInfo payResultInfo) {
                // A return code of 0 with a null result goes to the failure branch and calls
                // onPayFailed(0).
                if (retCode == 0 && null != payResultInfo) {
                    Logging.i("paylog", "pay: onResult: pay success and checksign=");
                    callback.onPaySuccess();
                } else if (retCode == -1005 || retCode == 30002 || retCode == 30005) {
                    // 这些返回码不回调失败
                } else {
                    callback.onPayFailed(retCode);
                    Logging.i("paylog", "pay: onResult: pay fail=" + retCode);
                }
            }
        });
    }

    /**
     * Returns null when paySignInfo or its channelResult is missing, and the caller passes that
     * value straight to pay.
     */
    private static PayReq buildPayReq(PayOrderInfo payOrderInfo) {
        PayReq payReq = null;
        if (payOrderInfo.paySignInfo != null && payOrderInfo.paySignInfo.channelResult != null) {
            PayOrderInfo.ChannelResult channelResult = payOrderInfo.paySignInfo.channelResult;
            payReq = new PayReq();
            payReq.productName = channelResult.productName;
            payReq.productDesc = channelResult.productDesc;
            payReq.merchantId = channelResult.merchantId;
            payReq.applicationID = channelResult.applicationID;
            payReq.amount = channelResult.amount;
            // The request id comes from the order number, not from the channel result.
            payReq.requestId = payOrderInfo.orderNo;
            payReq.currency = channelResult.currency;
            payReq.sdkChannel = channelResult.sdkChannel;
            payReq.merchantName = channelResult.merchantName;
            payReq.serviceCatalog = channelResult.serviceCatalog;
            payReq.url = channelResult.url;
            payReq.sign = channelResult.sign;
        }
        return payReq;
    }

    public static boolean isHwPayChannel(String channelId) {
        // Exact, case-sensitive match; a null id gives false.
        return "hwpay_iap".equals(channelId);
    }


    public interface PayCallback {
        void onPaySuccess();

        void onPayFailed(int errorCode);
    }
}
