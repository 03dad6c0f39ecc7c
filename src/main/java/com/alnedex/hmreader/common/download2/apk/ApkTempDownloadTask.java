/*
 * Download task for APK items that saves into a "temp" folder under the app's external cache
 * directory, keeps the item's file name and uses the APK manager singleton.
 */
package com.alnedex.hmreader.common.download2.apk;

import android.content.Context;

import com.iflytek.lab.IflyApplication;
import com.alnedex.hmreader.common.download2.BaseDownloadManager;
import com.alnedex.hmreader.common.download2.DownloadTask2;

import java.io.File;

public class ApkTempDownloadTask extends DownloadTask2<ApkDownloadInfo> {
    public ApkTempDownloadTask(ApkDownloadInfo item) {
        super(item);
    }

    @Override
    protected BaseDownloadManager<ApkDownloadInfo> getManager() {
        // Each call goes through setupManager, which creates the shared manager the first time.
        return ApkDownloadManager.setupManager();
    }

    @Override
    public File getTargetDir() {
        Context context = IflyApplication.getApp().getApplicationContext();
        // getExternalCacheDir returns null when shared storage is unavailable; new File(null,
        // "temp") then gives the relative path "temp".
        File externalCacheDir = context.getExternalCacheDir();
        return new File(externalCacheDir, "temp");
    }

    @Override
    public String getFileName() {
        return item.getFileName();
    }

}
