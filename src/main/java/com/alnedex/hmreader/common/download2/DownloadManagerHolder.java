/*
 * Lazily creates three shared SDK download managers from the application context, each with its
 * own cap on total tasks: 5 for the primary, 3 for each of the other two. Every getter uses
 * double-checked locking on the class, and all three share that one lock, so first creation of one
 * manager briefly blocks the others.
 */
package com.alnedex.hmreader.common.download2;

import com.iflytek.drip.filetransfersdk.download.factory.DownloadFactory;
import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.iflytek.lab.IflyApplication;

public class DownloadManagerHolder {

    private static DownloadManager primaryManager;
    private static DownloadManager secondaryManager;
    private static DownloadManager tertiaryManager;

    private DownloadManagerHolder() {
    }

    public static DownloadManager getPrimaryManager() {
        if (primaryManager == null) {
            synchronized (DownloadManagerHolder.class) {
                if (primaryManager == null) {
                    primaryManager = DownloadFactory.createDownloadManager(IflyApplication.getApp(), null);
                    // The cap is set once at creation, and every later caller gets this same
                    // instance with that cap.
                    primaryManager.setMaxTotalTaskNumber(5);
                }
            }
        }
        return primaryManager;
    }

    public static DownloadManager getSecondaryManager() {
        if (secondaryManager == null) {
            synchronized (DownloadManagerHolder.class) {
                if (secondaryManager == null) {
                    secondaryManager = DownloadFactory.createDownloadManager(IflyApplication.getApp(), null);
                    secondaryManager.setMaxTotalTaskNumber(3);
                }
            }
        }
        return secondaryManager;
    }

    public static DownloadManager getTertiaryManager() {
        if (tertiaryManager == null) {
            synchronized (DownloadManagerHolder.class) {
                if (tertiaryManager == null) {
                    tertiaryManager = DownloadFactory.createDownloadManager(IflyApplication.getApp(), null);
                    tertiaryManager.setMaxTotalTaskNumber(3);
                }
            }
        }
        return tertiaryManager;
    }

}
