/*
 * Opens the book detail screen for the book id found in the message's JSON params.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMessageHandler extends BaseMessageHandler {

    @Override
    public void handleMessage(Context context, MessageEnvelope message) {
        String params = message.message.params;
        try {
            JSONObject paramsJson = new JSONObject(params);
            // optString gives an empty string when "id" is absent, so a missing id is only logged
            // and no detail page opens.
            String bookId = paramsJson.optString("id");
            if (StringUtils.isEmpty(bookId)) {
                Logging.e("MessageModule", "message params参数id参数为空");
            } else {
                BookDetailActivity.start(context, bookId, null);
            }
        } catch (JSONException e) {
            // Null or malformed params end here, so the click only logs.
            Logging.e("MessageModule", "message params参数格式有误：" + params);
        }
    }
}
