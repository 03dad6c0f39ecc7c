package com.iflytek.drip.filetransfersdk.download.interfaces;

import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;

/**
 * The download manager. Its startDownload forms take, in order: the type, the title, the
 * description, the url, the folder to save in, the file name, extra data (its
 * {@link HttpTaskManager#REQUEST_HEADERS} bundle is sent as request headers) and the task flag.
 */
public interface DownloadManager extends HttpTaskManager<OnDownloadTaskListener, DownloadObserverInfo> {
}
