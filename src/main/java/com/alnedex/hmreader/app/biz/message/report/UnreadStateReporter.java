package com.alnedex.hmreader.app.biz.message.report;

import com.alnedex.hmreader.app.biz.message.presenter.UnreadMessageManager;

/**
 * Tells the unread state that the message center has been opened, so its red dots go away.
 */
public class UnreadStateReporter {

    public void postUnreadState() {
        UnreadMessageManager.getInstance().dismiss();
    }
}
