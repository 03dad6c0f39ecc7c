/*
 * Shows or clears red-dot badges by code, handing each code to one singleton: NewVoiceTagChecker,
 * UpdateReminder or UnreadMessageManager. refreshRedDot reads the current state and reports it
 * through StatusListener.onToggle. clearRedDot only marks the state as seen and does not notify
 * the view, so call refreshRedDot afterwards to update the badge.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

import com.alnedex.hmreader.app.biz.keepvoice.presenter.NewVoiceTagChecker;
import com.alnedex.hmreader.app.biz.message.presenter.UnreadMessageManager;
import com.alnedex.hmreader.app.biz.update.presenter.UpdateReminder;
import com.alnedex.hmreader.app.biz.user.userinfo.view.StatusListener;

public class RedDotPresenter {

    private StatusListener view;

    public RedDotPresenter(StatusListener view) {
        this.view = view;
    }

    // code: 2 version update, 3 message, 4 voice
    public void clearRedDot(int code) {
        // Any code other than 2, 3 or 4 does nothing.
        switch (code) {
            case 4:
                NewVoiceTagChecker.getInstance().markShown();
                break;
            case 2:
                UpdateReminder.getInstance().markReminded();
                break;
            case 3:
                UnreadMessageManager.getInstance().dismiss();
                break;
        }
    }

    /**
     * Any code other than 2, 3 or 4 reports false, which hides the badge. For example,
     * refreshRedDot(3) with an unread message calls onToggle(3, true).
     */
    public void refreshRedDot(int code) {
        boolean show = false;
        switch (code) {
            case 4:
                show = NewVoiceTagChecker.getInstance().isNewVoice();
                break;
            case 2:
                show = UpdateReminder.getInstance().hasNewerVersion();
                break;
            case 3:
                show = UnreadMessageManager.getInstance().hasUnreadMessage();
                break;
        }
        if (view != null) {
            view.onToggle(code, show);
        }
    }
}
