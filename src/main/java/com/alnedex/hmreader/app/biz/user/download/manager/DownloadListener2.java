/*
 * Callbacks a DownloadTask2 sends to its listeners about state, progress and completion.
 */
package com.alnedex.hmreader.app.biz.user.download.manager;

import com.alnedex.hmreader.app.biz.user.domain.DownloadTask2;

public interface DownloadListener2 {

    void onTaskStateChanged(DownloadTask2 task, int state);

    /**
     * 更新进度，子类可以实现
     */
    void onTaskProgress(DownloadTask2 task, int total, int finishCount, int successCount);

    void onTaskFinished(DownloadTask2 task);

    /**
     * Takes total last, whereas onTaskProgress takes it first, so implementers must mind the
     * argument order.
     */
    void onTaskChunkProgress(DownloadTask2 task, int finishCount, int successCount, int total);

}
