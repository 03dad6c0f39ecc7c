package com.iflytek.drip.filetransfersdk.download.factory;

import android.content.Context;

import com.iflytek.drip.filetransfersdk.download.impl.DownloadTaskManager2;
import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.iflytek.drip.filetransfersdk.notification.NotificationConfig;

public final class DownloadFactory {

    /**
     * Holds only static factory methods and is never instantiated.
     */
    private DownloadFactory() {
    }

    /**
     * A manager over the shared download database. Without a config its notifications show the
     * system download icon and open nothing.
     */
    public static DownloadManager createDownloadManager(Context context, NotificationConfig notificationConfig) {
        if (notificationConfig == null) {
            notificationConfig = new NotificationConfig(android.R.drawable.stat_sys_download_done, null, null);
        }
        // Only the application context is passed on, so the manager does not keep the caller's
        // activity alive.
        return new DownloadTaskManager2(context.getApplicationContext(), notificationConfig);
    }
}
