/*
 * Process-wide activity lifecycle hook for the message feature. filterActivity accepts every
 * activity. Each activity creation tells PushAgent the app started. Each resume shows one kind of
 * pending prompt: a clipboard notification if the registered ClipboardView reports one waiting, or
 * otherwise any messages the message center provider is holding. The view is supplied through
 * setMessageView and may be null.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.os.Bundle;

import com.iflytek.lab.framework.BaseActivity;
import com.iflytek.lab.framework.SimpleActivityLifeCycleCallback;
import com.alnedex.hmreader.app.biz.message.ClipboardMessageNotifier;
import com.alnedex.hmreader.app.biz.message.MessageCenterProvider;
import com.alnedex.hmreader.app.biz.message.view.ClipboardView;
import com.umeng.message.PushAgent;

public class MessageLifecycleCallback extends SimpleActivityLifeCycleCallback {

    private long pauseTime = 0;
    private static MessageLifecycleCallback instance;

    private ClipboardView messageView;

    private MessageLifecycleCallback() {

    }

    public ClipboardView getMessageView() {
        return messageView;
    }

    public void setMessageView(ClipboardView messageView) {
        this.messageView = messageView;
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the inner
     * check stops two threads that both passed the outer one from each creating an instance.
     */
    public static MessageLifecycleCallback getInstance() {
        if (instance == null) {
            synchronized (MessageLifecycleCallback.class) {
                if (instance == null) {
                    instance = new MessageLifecycleCallback();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean filterActivity(BaseActivity baseActivity) {
        return true;
    }

    @Override
    public void activityOnCreate(BaseActivity baseActivity, Bundle savedInstanceState) {
        super.activityOnCreate(baseActivity, savedInstanceState);
        PushAgent.getInstance(baseActivity).onAppStart();
    }

    @Override
    public void activityOnResume(BaseActivity baseActivity) {
        super.activityOnResume(baseActivity);
        long currentTimeMillis = System.currentTimeMillis();
        long prePauseTime = pauseTime;
        pauseTime = currentTimeMillis;
        // The clipboard prompt wins, so pending messages are not shown on a resume where a
        // clipboard prompt is shown.
        if (messageView != null && messageView.hasPendingClipboard()) {
            ClipboardMessageNotifier.showClipboardNotification(baseActivity);
        } else {
            MessageCenterProvider.getInstance().showPendingMessages(baseActivity);
        }
    }

    @Override
    public void activityOnPause(BaseActivity baseActivity) {
        super.activityOnPause(baseActivity);
        pauseTime = System.currentTimeMillis();
    }

    @Override
    public void activityOnDestroy(BaseActivity baseActivity) {
        super.activityOnDestroy(baseActivity);
    }
}
