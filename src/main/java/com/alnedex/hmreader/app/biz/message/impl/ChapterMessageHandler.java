/*
 * Routes a click to the main screen, passing the book id and latest chapter id read from the
 * message's JSON params.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterMessageHandler extends BaseMessageHandler {

    @Override
    public void handleMessage(Context context, MessageEnvelope message) {
        String params = message.message.params;
        try {
            JSONObject paramsJson = new JSONObject(params);
            String bookId = paramsJson.optString("id");
            // optInt gives 0 when the key is missing or not numeric, so the book still opens with
            // chapter id 0.
            int latestChapterId = paramsJson.optInt("latestChapterId");
            if (StringUtils.isEmpty(bookId)) {
                Logging.e("MessageModule", "message params参数id参数为空");
            } else {
                MainActivity.start(context, 0, bookId, latestChapterId);
            }
        } catch (JSONException e) {
            // Null or malformed params end here and nothing is opened.
            Logging.e("MessageModule", "message params参数格式有误：" + params);
        }
    }
}
