/*
 * One reminder origin that ReminderManager polls for a pending reminder.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

public interface ReminderSource {

    public boolean hasReminder();
}
