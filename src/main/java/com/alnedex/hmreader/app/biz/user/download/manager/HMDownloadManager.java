/*
 * Process-wide singleton that starts download tasks on the UI thread and keeps them in a
 * DownloadTaskCache until they report finish or chunk progress. startDownload registers itself as
 * a listener on the task the store returns and starts it if idle. The finish and chunk-progress
 * callbacks then remove that task by id, again on the UI thread.
 */
package com.alnedex.hmreader.app.biz.user.download.manager;

import android.os.Looper;

import com.iflytek.lab.handler.Dispatch;
import com.alnedex.hmreader.app.biz.user.domain.DownloadTask2;

public class HMDownloadManager implements DownloadListener2 {

    private static HMDownloadManager instance;
    private DownloadTaskCache taskStore = new DownloadTaskCache();

    public static HMDownloadManager getInstance() {
        if (null == instance) {
            synchronized (HMDownloadManager.class) {
                if (null == instance) {
                    instance = new HMDownloadManager();
                }
            }
        }
        return instance;
    }

    private HMDownloadManager() {

    }

    public DownloadTask2 startDownload(DownloadTask2 task) {
        checkOnUiThread("HMDownloadManager::startDownload(IDownloadTask task)");
        // The store's result is what gets started and returned; a null result skips listener
        // registration and start, and null goes back to the caller.
        DownloadTask2 added = taskStore.addTask(task);
        if (null != added) {
            added.addListener(this);
            if (!added.isRunning()) {
                added.start();
            }
        }
        return added;
    }

    private void checkOnUiThread(String tip) {
        // A thread without a Looper gets null from myLooper, which never equals the main looper,
        // so such threads throw too.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("" + tip + ": 必须在UI线程中调用");
        }
    }

    @Override
    public void onTaskStateChanged(DownloadTask2 task, int state) {

    }

    @Override
    public void onTaskProgress(DownloadTask2 task, int total, int finishCount, int successCount) {

    }

    @Override
    public void onTaskChunkProgress(DownloadTask2 task, int finishCount, int successCount, int total) {
        // A chunk-progress report removes the task from the store just as a finish does.
        removeTaskOnUiThread(task);
    }

    @Override
    public void onTaskFinished(DownloadTask2 task) {
        removeTaskOnUiThread(task);
    }

    /**
     * Captures the id now and removes on the UI thread, so store removal and startDownload stay
     * on the same thread. A null task is ignored.
     */
    private void removeTaskOnUiThread(DownloadTask2 task) {
        if (null != task) {
            final String taskId = task.getTaskId();
            Dispatch.getInstance().postByUIThread(new Runnable() {

                @Override
                public void run() {
                    taskStore.removeTask(taskId);
                }
            });
        }
    }
}
