/*
 * Callback that is told whether any reminder should be shown.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

public interface ReminderListener {

    public void showReminder(boolean should);
}
