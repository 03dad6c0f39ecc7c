/*
 * Opens the url from message.params in the in-app web view, titled with the message title. It uses
 * the notification entry point when the context is not an HMBaseActivity. A blank or missing url,
 * or params that are not a JSON object, are logged and nothing opens.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;

import org.json.JSONObject;

public class WebPageFallbackMessageHandler extends BaseMessageHandler {

    public WebPageFallbackMessageHandler() {
    }

    @Override
    public void handleMessage(final Context context, MessageEnvelope messageEnvelope) {
        String url;
        // Read before the try so the catch can include the raw params in its log line.
        String params = messageEnvelope.message.params;
        try {
            JSONObject params2JsonObject = new JSONObject(params);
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
            Logging.i("MessageModule", "message params参数格式有误：" + params);
        }
    }
}
