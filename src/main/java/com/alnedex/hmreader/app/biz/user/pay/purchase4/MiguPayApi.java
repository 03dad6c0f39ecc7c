/*
 * Requests a payment link with one GET to the configured URL, asks for the reply to be validated,
 * and gives the outcome to the supplied callback. The enqueued call is not returned to the caller.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase4;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

/**
 * 咪咕支付
 */

public class MiguPayApi {

    public void requestMiguPayUrl(ActionCallback callback) {
        HttpRequest httpRequest = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getMiguPayUrl())
                .setValidateResponse(true)
                .setCallback(callback);

        RequestManager2.getInstance().enqueueRequest(httpRequest);
    }
}
