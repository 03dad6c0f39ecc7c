/*
 * The notification-bar contract that a task manager calls through; every method gets the
 * NotificationHandler to post with.
 */
package com.iflytek.drip.filetransfersdk.download;

import com.iflytek.drip.filetransfersdk.download.impl.CommonInfo;
import com.iflytek.drip.filetransfersdk.notification.NotificationHandler;

import java.util.Collection;

/** Shows the tasks of a manager in the notification bar. */
public interface CommonNotification<Common_Info extends CommonInfo> {

    /**
     * CommonTaskManager calls this on each add, status change and progress event, and when a task
     * is made visible. Removal and hiding call cancelNotification with the task's map key instead.
     */
    void updateNotification(NotificationHandler notificationHandler, CommonInfo info);

    void updateNotification(NotificationHandler notificationHandler, Collection<Common_Info> infos);

    /**
     * Called once the installer reports on a finished file.
     */
    void updateFinishInstallNotification(NotificationHandler notificationHandler, CommonInfo info);

    void cancelNotification(NotificationHandler notificationHandler, String key);

    void cancelAllNotification(NotificationHandler notificationHandler);
}
