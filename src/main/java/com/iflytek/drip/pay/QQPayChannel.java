/*
 * QQ wallet channel. init copies prepay_id, nonce_str and pay_sign from the charge's channel
 * result and keeps the application context. pay posts to MainThreadPoster a task that fills a
 * PayApi from these values, plus the app id, callback scheme and bargainor id from
 * DripPay.getConfig(). The request goes out through QQApiProvider only if PayApi.checkParams()
 * accepts it; otherwise it is only logged. pay dispatches no result itself.
 */
package com.iflytek.drip.pay;

import android.app.Activity;
import android.content.Context;

import com.iflytek.drip.DripPay;
import com.iflytek.drip.entities.Charge;
import com.iflytek.drip.pay.api.PayChannel;
import com.iflytek.drip.sdk.QQApiProvider;
import com.iflytek.drip.util.Logger;
import com.iflytek.drip.util.MainThreadPoster;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

class QQPayChannel implements PayChannel {
    private Context context;
    private String prepayId;
    private String nonceStr;
    private String paySign;
    private String serialNumber;

    @Override
    public void init(Activity activity, Charge charge) {
        prepayId = (String) charge.getChannelResult().get("prepay_id");
        nonceStr = (String) charge.getChannelResult().get("nonce_str");
        paySign = (String) charge.getChannelResult().get("pay_sign");
        // The prepay id doubles as the serial number, so getPayId returns the prepay_id value.
        serialNumber = prepayId;
        // Keeps the application context rather than the Activity, so this object holds no
        // reference to the Activity.
        context = activity.getApplicationContext();
        Logger.log("QQPay", "init() prepayId = " + prepayId +
                ", nonceStr = " + nonceStr + ", paySign = " + paySign + ", serialNumber = " + serialNumber);
    }

    @Override
    public String getPayId() {
        return serialNumber;
    }

    @Override
    public void pay() {
        Logger.log("QQPay", "pay()");
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Logger.log("QQPay", "pay() start QQPay");
                PayApi api = new PayApi();
                api.appId = DripPay.getConfig().getQqAppId();
                api.serialNumber = serialNumber;
                api.callbackScheme = DripPay.getConfig().getQqCallbackScheme();
                api.tokenId = prepayId;
                api.nonce = nonceStr;
                // Seconds since the epoch, read when the task runs rather than when pay() is
                // called. For example, 1234567 ms becomes 1234.
                api.timeStamp = System.currentTimeMillis() / 1000;
                api.bargainorId = DripPay.getConfig().getQqBargainerId();
                api.sig = paySign;
                api.sigType = "HMAC-SHA1";
                // On failure nothing is sent and this class reports no outcome, so the caller only
                // learns of it through the log.
                if (api.checkParams()) {
                    QQApiProvider.getInstance(context).execApi(api);
                } else {
                    Logger.log("QQPay", "pay() pay params check failed");
                }
            }
        });
    }

}
