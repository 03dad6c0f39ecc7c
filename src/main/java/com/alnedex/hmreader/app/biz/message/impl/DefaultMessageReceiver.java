/*
 * Listener for messages after filtering. An accepted message is reported to stats and then handed
 * to the message center provider for display. If its scene is SCENE_USERVOICE_TRAIN_COMPLETED, a
 * TitleContentEvent is also posted on the KEEP_VOICE channel. A dropped message is only logged.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.message.MessageCenterProvider;
import com.alnedex.hmreader.app.biz.message.MessageListener;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.message.stat.MessageStat;
import com.alnedex.hmreader.app.event.TitleContentEvent;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultMessageReceiver implements MessageListener {

    @Override
    public void onMessageAdded(MessageEnvelope message) {
        MessageStat.reportReceived(message.message);
        MessageCenterProvider.getInstance().handleMessage(message);
        if (message.message.scene == Message.SCENE_USERVOICE_TRAIN_COMPLETED) {
            Logging.d("MessageModule", "接收到个性化音库消息，发送通知告诉留声模块");
            TitleContentEvent event = new TitleContentEvent();
            try {
                // If params is not valid JSON, the exception is passed to ExceptionHandler and the
                // event is still posted, with title and content left unset.
                JSONObject params = new JSONObject(message.message.params);
                // The batch id travels in the event's title field and the voice name in its
                // content field.
                event.title = params.optString("batchId");
                event.content = params.optString("voiceName");
            } catch (JSONException e) {
                ExceptionHandler.handle(e);
            }
            EventBusManager.post(EventType.KEEP_VOICE, event);
        }
    }

    @Override
    public void onMessageRemoved(MessageEnvelope message) {
        Logging.e("MessageModule", "消息被过滤：" + message.message.toString());
    }

}
