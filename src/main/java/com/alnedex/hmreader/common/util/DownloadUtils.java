/*
 * Starts an apk download unless the file is already in the apk cache. It reports start, progress
 * and failure to an optional callback and installs the apk on completion when asked. A cached file
 * skips the download entirely and, with install set, goes straight to the installer; the callback
 * hears nothing in that case. downloadFile and startDownload both only call download.
 */
package com.alnedex.hmreader.common.util;

import android.content.Context;

import com.alnedex.hmreader.common.download2.DownloadListener2;
import com.alnedex.hmreader.common.download2.apk.ApkDownloadInfo;
import com.alnedex.hmreader.common.download2.apk.ApkTempDownloadTask;

import java.io.File;

/**
 * Downloads an apk into the apk cache (see {@link ApkUtils}) through the apk download manager, and
 * installs it when asked.
 */
public class DownloadUtils {

    public interface DownloadCallback {
        void onStart();

        void onFailed();

        void onProgress(float progress);
    }

    /**
     * Only the cached file is checked: any file of at least one byte under fileName counts as
     * downloaded.
     */
    public static boolean isDownloaded(Context context, String url, String fileName) {
        File file = ApkUtils.getApkFile(context, fileName);
        return file.exists() && file.length() > 0;
    }

    /**
     * @param showToast whether to tell the user that the download started
     * @param install   whether to install the apk once it is downloaded
     */
    public static void download(final Context context, String url, final String fileName, boolean showToast,
                                final boolean install, final DownloadCallback callback) {
        // On this path no callback method is called and no task is made.
        if (isDownloaded(context, url, fileName)) {
            if (install) {
                ApkUtils.installApk(context, ApkUtils.getApkFile(context, fileName));
            }
            return;
        }
        ApkTempDownloadTask task = new ApkTempDownloadTask(new ApkDownloadInfo(url, fileName));
        // Completion is not passed to the callback. Only the install flag acts on it.
        task.addListener(new DownloadListener2<ApkDownloadInfo>() {
            @Override
            public void onComplete(ApkDownloadInfo item) {
                if (install) {
                    ApkUtils.installApk(context, ApkUtils.getApkFile(context, fileName));
                }
            }

            @Override
            public void onProgress(ApkDownloadInfo item, int actualProgress, float convertedProgress) {
                if (callback != null) {
                    // The callback receives the converted float progress, not the raw int.
                    callback.onProgress(convertedProgress);
                }
            }

            @Override
            public void onFailure(ApkDownloadInfo item, String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        // onStart is called before the task starts, so it comes before any progress or failure
        // report from this task.
        if (callback != null) {
            callback.onStart();
        }
        if (showToast) {
            com.iflytek.lab.widget.HMToast.show(context, "开始下载");
        }
        task.start();
    }

    public static void downloadFile(Context context, String url, String fileName, boolean showToast,
                                    boolean install, DownloadCallback callback) {
        download(context, url, fileName, showToast, install, callback);
    }

    public static void startDownload(Context context, String url, String fileName, boolean showToast,
                                     boolean install, DownloadCallback callback) {
        download(context, url, fileName, showToast, install, callback);
    }
}
