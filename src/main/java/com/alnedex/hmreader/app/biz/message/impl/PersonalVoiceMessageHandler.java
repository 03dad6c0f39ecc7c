/*
 * Handles the message that a personal voice library is finished by opening the user's voice list.
 * It does so only when message.params is JSON with a non-blank batchId, and the id itself is not
 * passed on. Blank params, a missing batchId, a null message or a parse error are only logged.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;

import org.json.JSONObject;

public class PersonalVoiceMessageHandler extends BaseMessageHandler {

    public PersonalVoiceMessageHandler() {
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
                // optString gives an empty string for a missing key, so a missing batchId fails
                // the isNotBlank check.
                String batchId = params2JsonObject.optString("batchId");
                if (StringUtils.isNotBlank(batchId)) {
                    MyVoiceListActivity.showMyVoice(context, null);
                } else {
                    Logging.e("MessageModule", "message.ext中batchId字段为空");
                }
            }

            // Logged after either branch, including when params were blank or batchId was missing.
            Logging.d("MessageModule", "点击个性化音库制作完成消息");
        } catch (Exception e) {
            Logging.e("MessageModule", e.getMessage());
        }
    }
}
