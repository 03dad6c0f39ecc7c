/*
 * Opens the management screen for one voice library, using the batchId read from message.params
 * JSON, with no extra data. A null message, blank params or blank batchId are logged and nothing
 * opens, and JSON errors are caught and their message logged.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceManageActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;

import org.json.JSONObject;

public class VoiceManageMessageHandler extends BaseMessageHandler {

    public VoiceManageMessageHandler() {
    }

    @Override
    public void handleMessage(Context context, MessageEnvelope messageEnvelope) {
        try {
            Message message = messageEnvelope.message;
            if (message == null) {
                Logging.e("MessageModule", "消息为null");
                return;
            }

            if (StringUtils.isBlank(message.params)) {
                Logging.e("MessageModule", "message.ext格式有误");
            } else {
                JSONObject params2JsonObject = new JSONObject(message.params);
                // optString gives an empty string for a missing key, so the isNotBlank check
                // covers both missing and empty ids.
                String batchId = params2JsonObject.optString("batchId");
                if (StringUtils.isNotBlank(batchId)) {
                    MyVoiceManageActivity.manage(context, batchId, null);
                } else {
                    Logging.e("MessageModule", "message.ext中batchId字段为空");
                }
            }

            // Runs whether or not the screen was opened.
            Logging.d("MessageModule", "点击音库消息");
        } catch (Exception e) {
            Logging.e("MessageModule", e.getMessage());
        }
    }
}
