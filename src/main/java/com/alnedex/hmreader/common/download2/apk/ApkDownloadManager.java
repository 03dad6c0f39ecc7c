/*
 * Holds one lazily created download manager for APK items, backed by the secondary manager that
 * DownloadManagerHolder supplies.
 */
package com.alnedex.hmreader.common.download2.apk;

import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.alnedex.hmreader.common.download2.BaseDownloadManager;
import com.alnedex.hmreader.common.download2.DownloadManagerHolder;

/**
 * apk的下载管理器
 */
public class ApkDownloadManager extends BaseDownloadManager<ApkDownloadInfo> {
    private static ApkDownloadManager instance;

    /**
     * Creates the instance on the first call; the null check is repeated inside the class lock so
     * threads that pass the first check together don't each construct one.
     */
    public static ApkDownloadManager setupManager() {
        if (instance == null) {
            synchronized (ApkDownloadManager.class) {
                if (instance == null) {
                    instance = new ApkDownloadManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected DownloadManager createDownloadManager() {
        return DownloadManagerHolder.getSecondaryManager();
    }

}
