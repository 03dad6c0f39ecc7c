/*
 * Alipay channel. init reads the signed order string "pay_sign" from the charge's channel result
 * and keeps the Activity. pay posts a task through MainThreadPoster that runs PayTask.payV2 with
 * that string. It then posts the dispatch of the result map through CallbackPoster to the
 * dispatcher for "alipay". init must run before pay, since pay reads both fields.
 */
package com.iflytek.drip.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.iflytek.drip.entities.Charge;
import com.iflytek.drip.pay.api.PayChannel;
import com.iflytek.drip.result.dispatch.PayResultDispatcher;
import com.iflytek.drip.util.CallbackPoster;
import com.iflytek.drip.util.Logger;
import com.iflytek.drip.util.MainThreadPoster;

import java.util.Map;

class AliPayChannel implements PayChannel {
    private Activity activity;
    private String paySign;

    @Override
    public void init(Activity activity, Charge charge) {
        // A missing key yields null, and a non-String value makes the cast throw
        // ClassCastException.
        paySign = (String) charge.getChannelResult().get("pay_sign");
        this.activity = activity;
        Logger.log("AliPay", "init() paySign = " + paySign);
    }

    @Override
    public String getPayId() {
        return paySign;
    }

    @Override
    public void pay() {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Logger.log("AliPay", "pay() start AliPay");
                PayTask alipay = new PayTask(activity);
                // The returned map is passed unchanged to the dispatcher, keyed by the same
                // paySign that getPayId returns.
                final Map<String, String> payResult = alipay.payV2(paySign, true);
                Logger.log("AliPay", "pay() AliPay result = " + payResult);
                // The dispatch is handed to CallbackPoster instead of being run inside the same
                // task that called payV2.
                CallbackPoster.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        PayResultDispatcher.forChannel("alipay").dispatch(paySign, payResult);
                        Logger.log("AliPay", "pay() AliPay result dispatched");
                    }
                });
            }
        });
    }

    @Override
    public String toString() {
        return "AliPay{" +
                "activity=" + activity +
                ", paySign='" + paySign + '\'' +
                '}';
    }
}
