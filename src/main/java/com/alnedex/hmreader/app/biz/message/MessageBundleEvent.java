/*
 * Event object that carries an UnreadMessageBundle in a public field, which any holder of the
 * event can read or replace.
 */
package com.alnedex.hmreader.app.biz.message;

import com.iflytek.lab.eventbus.BaseEvent;
import com.alnedex.hmreader.app.biz.message.domain.UnreadMessageBundle;

public class MessageBundleEvent extends BaseEvent {
    public UnreadMessageBundle bundle;

    public MessageBundleEvent(UnreadMessageBundle bundle) {
        this.bundle = bundle;
    }
}
