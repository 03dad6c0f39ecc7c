/*
 * Fetches user info for an access token and openid with a queued, callback-style request, not an
 * Observable like the other request classes here.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.repository.province;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

public class WeChatApi {

    public void fetchWeChatInfo(String accessToken, String openId, ActionCallback callback) {
        // lang is fixed to zh_CN. The raw ActionCallback receives whatever RequestManager2
        // delivers for this request.
        HttpRequest request = HttpRequest.create().usePost()
                .setUrl(UrlConfig.getWeixinUserInfoUrl())
                .addParam("access_token", accessToken)
                .addParam("openid", openId)
                .addParam("lang", "zh_CN")
                .setCallback(callback);
        RequestManager2.getInstance().enqueueRequest(request);
    }

}
