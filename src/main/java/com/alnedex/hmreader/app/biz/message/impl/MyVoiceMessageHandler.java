/*
 * Opens the user's voice list when the message is handled. It hands over the log bundle of the
 * current HMBaseActivity, or null from any other context, and exceptions from the launch are
 * caught and dropped.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;

public class MyVoiceMessageHandler extends BaseMessageHandler {

    public MyVoiceMessageHandler() {
    }

    @Override
    public void handleMessage(Context context, MessageEnvelope messageEnvelope) {
        try {
            Bundle logData = null;
            if (context instanceof HMBaseActivity) {
                logData = ((HMBaseActivity) context).getLogBundle();
            }
            MyVoiceListActivity.showMyVoice(context, logData);
        } catch (Exception e) {
        }
    }
}
