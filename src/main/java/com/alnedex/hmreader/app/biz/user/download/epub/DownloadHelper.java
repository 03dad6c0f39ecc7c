/*
 * Static entry points that wrap an EpubDownloadRequest in a new EpubDownloadTask and then start it
 * with an optional listener, attach a listener, or detach one.
 */
package com.alnedex.hmreader.app.biz.user.download.epub;

import com.alnedex.hmreader.common.download2.DownloadListener2;

public class DownloadHelper {


    /**
     * A null request does nothing. A null listener still starts the download, just without
     * callbacks. The listener is added before start so that it is registered when the task begins.
     */
    public static void startDownload(EpubDownloadRequest request, DownloadListener2<EpubDownloadRequest> listener) {
        if (request == null) {
            return;
        }

        EpubDownloadTask downloadTask = new EpubDownloadTask(request);

        if (listener != null) {
            downloadTask.addListener(listener);
        }

        downloadTask.start();
    }

    /**
     * Attaches the listener to the request's download without starting it; a null request is
     * ignored.
     */
    public static void addListener(EpubDownloadRequest request, DownloadListener2<EpubDownloadRequest> listener) {
        if (request != null && listener != null) {
            new EpubDownloadTask(request).addListener(listener);
        }
    }

    /**
     * Builds a task for the request and only removes the listener from it; both arguments must be
     * non-null.
     */
    public static void cancelDownload(EpubDownloadRequest request, DownloadListener2<EpubDownloadRequest> listener) {
        if (request != null && listener != null) {
            EpubDownloadTask downloadTask = new EpubDownloadTask(request);
            downloadTask.removeListener(listener);
        }
    }


}
