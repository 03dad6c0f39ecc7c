/*
 * Decides from UpdateState.updateMsg whether an update deserves a reminder. It compares the
 * update's version code with the installed version code, and with the last reminded version stored
 * in preferences under latest_reminder_version. markReminded writes that mark. While updateMsg is
 * null, both checks return false.
 */
package com.alnedex.hmreader.app.biz.update.presenter;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.ReminderSource;
import com.alnedex.hmreader.common.util.UpdateState;

/**
 * 版本更新通知表述
 */

public class UpdateReminder implements ReminderSource {

    private static UpdateReminder instance;

    /**
     * One shared instance, created on first use under the class lock; the class keeps no fields of
     * its own.
     */
    public static UpdateReminder getInstance() {
        if (instance == null) {
            synchronized (UpdateReminder.class) {
                if (instance == null) {
                    instance = new UpdateReminder();
                }
            }
        }
        return instance;
    }

    private UpdateReminder() {
    }

    @Override
    public boolean hasReminder() {
        boolean hasReminder = false;
        if (UpdateState.updateMsg != null) {
            int currentVersionCode = IflyHelper.getVersionCode();
            // With nothing stored yet, the read defaults to the installed version code. Example:
            // installed 10, update 12, nothing stored, so 10 < 12 gives true. After markReminded
            // stores 12, 12 < 12 gives false. A later update 13 gives true again.
            long latestRemindedVersion = PreferenceUtils.getInstance().getLong("latest_reminder_version", currentVersionCode);
            hasReminder = latestRemindedVersion < UpdateState.updateMsg.getUpdateVersionCode();
        }
        return hasReminder;
    }

    public boolean hasNewerVersion() {
        boolean hasNewerVersion = false;
        if (UpdateState.updateMsg != null) {
            int oldVersionCode = IflyHelper.getVersionCode();
            // Ignores the reminded mark: this is true whenever the update's code exceeds the
            // installed one, for example 12 > 10, even after markReminded.
            hasNewerVersion = UpdateState.updateMsg.getUpdateVersionCode() > oldVersionCode;
        }
        return hasNewerVersion;
    }

    /**
     * 标记为已弹过窗
     */
    public void markReminded() {
        // Does nothing when no update has been loaded, so no mark is written.
        if (UpdateState.updateMsg != null) {
            long updateVersionCode =  UpdateState.updateMsg.getUpdateVersionCode();
            PreferenceUtils.getInstance().putLong("latest_reminder_version", updateVersionCode);
        }
    }
}
