/*
 * Contract for a download task with a string id: start it, cancel it, check whether it is running,
 * and add or remove DownloadListener2 listeners.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import com.alnedex.hmreader.app.biz.user.download.manager.DownloadListener2;

public interface DownloadTask2 {

    String getTaskId();

    void start();

    void cancel();

    boolean isRunning();

    void addListener(DownloadListener2 listener);

    void removeListener(DownloadListener2 listener);
}
