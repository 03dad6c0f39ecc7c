/*
 * Opens the url from message.params JSON in the in-app web view, titled with the message title. It
 * uses the plain start from an HMBaseActivity and the notification start otherwise. A blank url is
 * logged, and parse errors are caught and dropped.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;

import org.json.JSONObject;

public class WebPageMessageHandler extends BaseMessageHandler {

    /**
     * 打开页面
     */
    public WebPageMessageHandler() {
    }

    @Override
    public void handleMessage(final Context context, MessageEnvelope messageEnvelope) {
        String url;
        try {
            String params = messageEnvelope.message.params;
            JSONObject params2JsonObject = new JSONObject(params);
            // optString yields an empty string when url is absent, so the blank check treats a
            // missing key the same as an empty value.
            url = params2JsonObject.optString("url");
            if (StringUtils.isBlank(url)) {
                Logging.e("MessageModule", "message params参数中url为空");
            } else {
                if (context instanceof HMBaseActivity) {
                    HMWebViewActivity.start(context, messageEnvelope.message.title, url);
                } else {
                    HMWebViewActivity.startFromNotification(context, messageEnvelope.message.title, url);
                }
            }
        } catch (Exception e) {
        }
    }
}
