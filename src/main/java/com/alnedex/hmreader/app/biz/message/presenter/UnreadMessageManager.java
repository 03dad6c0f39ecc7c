package com.alnedex.hmreader.app.biz.message.presenter;

import com.alnedex.hmreader.app.biz.message.domain.UnreadMessageBundle;

/**
 * Holds the unread state found by the last sync, for the red dots.
 */
public class UnreadMessageManager {

    private static final UnreadMessageManager instance = new UnreadMessageManager();

    private UnreadMessageBundle bundle = new UnreadMessageBundle();

    public static UnreadMessageManager getInstance() {
        return instance;
    }

    public synchronized UnreadMessageBundle getBundle() {
        return bundle;
    }

    public synchronized void setBundle(UnreadMessageBundle bundle) {
        this.bundle = bundle;
    }

    public synchronized boolean hasUnreadMessage() {
        return bundle.hasUnreadMessage || bundle.hasUnreadNotice;
    }

    /**
     * The user has seen the messages: the red dots go away until the next sync finds new ones.
     */
    public synchronized void dismiss() {
        bundle = new UnreadMessageBundle();
    }
}
