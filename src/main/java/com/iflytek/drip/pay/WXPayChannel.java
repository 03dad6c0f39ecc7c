/*
 * WeChat payment channel. init copies prepay_id, nonce_str, timestamp and pay_sign from the
 * charge's channel result and keeps the application context. pay posts to MainThreadPoster a task
 * that builds a PayReq from those values, plus the app id and partner id from DripPay.getConfig().
 * It sends the PayReq through WXApiProvider. The payment id is the prepay id, and no result is
 * dispatched here.
 */
package com.iflytek.drip.pay;

import android.app.Activity;
import android.content.Context;

import com.iflytek.drip.DripPay;
import com.iflytek.drip.entities.Charge;
import com.iflytek.drip.pay.api.PayChannel;
import com.iflytek.drip.sdk.WXApiProvider;
import com.iflytek.drip.util.Logger;
import com.iflytek.drip.util.MainThreadPoster;
import com.tencent.mm.opensdk.modelpay.PayReq;

class WXPayChannel implements PayChannel {
    private Context context;
    private String prepayId;
    private String nonceStr;
    private String timestamp;
    private String paySign;

    @Override
    public void init(Activity activity, Charge charge) {
        prepayId = (String) charge.getChannelResult().get("prepay_id");
        nonceStr = (String) charge.getChannelResult().get("nonce_str");
        // The timestamp is taken from the charge as given, unlike the QQ channel, which computes
        // its own when paying.
        timestamp = (String) charge.getChannelResult().get("timestamp");
        paySign = (String) charge.getChannelResult().get("pay_sign");
        context = activity.getApplicationContext();
        Logger.log("WXPay", "init() prepayId = " + prepayId +
                ", nonceStr = " + nonceStr + ", timestamp = " + timestamp + ", paySign = " + paySign);
    }

    @Override
    public String getPayId() {
        return prepayId;
    }

    @Override
    public void pay() {
        // pay returns before anything is sent; the request is built and sent inside the posted
        // task.
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Logger.log("WXPay", "pay() start WXPay");
                // Built fresh inside the task, so the config values are read when the task runs,
                // not when pay() is called.
                PayReq payReq = new PayReq();
                payReq.appId = DripPay.getConfig().getWxAppId();
                payReq.partnerId = DripPay.getConfig().getWxPartnerId();
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.sign = paySign;
                payReq.timeStamp = timestamp;
                // A constant package value, the same for every request and not read from the
                // charge.
                payReq.packageValue = "Sign=WXPay";
                WXApiProvider.getInstance(context).sendReq(payReq);
            }
        });
    }

    @Override
    public String toString() {
        return "WXPay{" +
                "context=" + context +
                ", prepayId='" + prepayId + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", paySign='" + paySign + '\'' +
                '}';
    }
}
