/*
 * An IMessageModule that does nothing: every void method ignores its arguments and returns at
 * once, and the two query methods return null.
 */
package com.alnedex.hmreader.app.biz.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.message.IMessageModule;
import com.alnedex.hmreader.app.biz.message.MessageFilter;
import com.alnedex.hmreader.app.biz.message.MessageHandler;
import com.alnedex.hmreader.app.biz.message.domain.UnreadMessageBundle;

public class NoneMessageImpl implements IMessageModule {
    @Override
    public void init(Application app) {

    }

    @Override
    public void addMessageFilter(MessageFilter messageFilter) {

    }

    @Override
    public void setMessageHandler(MessageHandler messageHandler) {

    }

    @Override
    public MessageHandler getMessageHandler() {
        // Null rather than a default handler, so any caller that uses the result must check for
        // null first.
        return null;
    }

    @Override
    public void gotoMessageSettings(Context context, Bundle bundle) {

    }

    @Override
    public void gotoMessageCenter(Context context, Bundle bundle) {

    }

    @Override
    public UnreadMessageBundle queryUnreadMessageBundle() {
        // Also null, not an empty bundle; unread counts must be null-checked by callers before
        // use.
        return null;
    }

    @Override
    public void showAppMessage(Message message) {

    }

    @Override
    public void debug(Activity activity) {

    }
}
