/*
 * Fixes the order every notification click goes through. The message is marked read first. Then
 * either the app is cold-started on the main screen carrying the message, or the subclass routes
 * it. Last, the click is reported together with its source.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.alnedex.hmreader.app.ForegroundTracker;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity;
import com.alnedex.hmreader.app.biz.message.MessageHandler;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.message.presenter.MessagePresenter;
import com.alnedex.hmreader.app.biz.message.stat.MessageStat;

public abstract class BaseMessageHandler implements MessageHandler {

    @Override
    public final void dispatch(Context context, MessageEnvelope messageEnvelope, int clickSource) {
        new MessagePresenter().markRead(messageEnvelope.message);
        // With no activity created yet, the message goes to MainActivity.startFromNotification and
        // handleMessage is skipped, so subclasses only run once some UI exists.
        if (ForegroundTracker.getInstance().noActivitiesCreated()) {
            MainActivity.startFromNotification(context, messageEnvelope.message);
        } else {
            handleMessage(context, messageEnvelope);
        }
        MessageStat.reportPushClicked(messageEnvelope.message, clickSource);
    }

    public abstract void handleMessage(Context context, MessageEnvelope message);
}
