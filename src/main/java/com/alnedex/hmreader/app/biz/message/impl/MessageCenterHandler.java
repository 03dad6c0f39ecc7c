/*
 * Routes a clicked message to the message center screen.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.message.ui.MessageCenterActivity;

public class MessageCenterHandler extends BaseMessageHandler {

    @Override
    public void handleMessage(Context context, MessageEnvelope message) {
        // An app activity starts the screen directly, while any other context, such as the one
        // from a notification click, goes through startFromNotification.
        if (context instanceof HMBaseActivity) {
            MessageCenterActivity.start(context);
        } else {
            MessageCenterActivity.startFromNotification(context);
        }
    }
}
