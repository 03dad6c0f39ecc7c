package com.alnedex.hmreader.app.biz.user.domain;

import com.alnedex.hmreader.app.biz.user.download.manager.DownloadTaskListener;

/**
 * Contract for a download job. getTaskId is used as the cache key in DownloadTaskCache.
 */
public interface DownloadTask {

    String getTaskId();

    void start();

    void cancel();

    boolean isRunning();

    void addListener(DownloadTaskListener listener);

    void removeListener(DownloadTaskListener listener);
}
