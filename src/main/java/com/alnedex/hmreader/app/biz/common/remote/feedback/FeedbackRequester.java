/*
 * Sends a user feedback form as a POST request and returns a handle to the queued network call.
 */
package com.alnedex.hmreader.app.biz.common.remote.feedback;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import okhttp3.Call;

public class FeedbackRequester {

    public CallHandler submitFeedback(String content, String imei, String osVersion,
                                      String imsi, String typeId, String contact,
                                      ActionCallback<String> callback) {
        // Each value is added as a named request parameter, response validation is switched on,
        // and the callback receives the result as a string.
        HttpRequest httpRequest = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getFeedbackUrl())
                .addParam("content", content)
                .addParam("imei", imei)
                .addParam("osVersion", osVersion)
                .addParam("imsi", imsi)
                .addParam("typeId", typeId)
                .addParam("contact", contact)
                .setValidateResponse(true)
                .setCallback(callback);
        Call call = RequestManager2.getInstance().enqueueRequest(httpRequest);
        // The returned handle wraps the enqueued OkHttp call; the request runs asynchronously and
        // reports only through the callback.
        return new NetworkHandler(call);
    }

}
