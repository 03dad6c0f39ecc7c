/*
 * Contract for the message center: registration with a context and a push message handler,
 * handling of a single MessageEnvelope, and showing queued messages on an activity.
 */
package com.alnedex.hmreader.app.biz.message;

import android.app.Activity;
import android.content.Context;

import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.umeng.message.UmengMessageHandler;

public interface MessageCenter {

    void register(Context context, UmengMessageHandler umengMessageHandler);

    void handleMessage(MessageEnvelope messageEnvelope);

    void showPendingMessages(Activity activity);

}
