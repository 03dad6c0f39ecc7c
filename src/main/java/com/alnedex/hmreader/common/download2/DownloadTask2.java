/*
 * Represents one download of an item and ties the item to its target file and to the
 * BaseDownloadManager that runs it. The status predicates query the manager's SDK by the item's
 * URL on every call rather than caching. They return false when no record exists, because
 * getStatus gives -1 then. start, addListener and removeListener forward to the manager, which is
 * fetched lazily from getManager; the manager in turn calls finish and reads the package-private
 * retry fields.
 */
package com.alnedex.hmreader.common.download2;

import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.Logging;

import java.io.File;
import java.util.Set;

public abstract class DownloadTask2<T extends Downloadable> {

    private BaseDownloadManager<T> manager;

    protected final T item;

    /**
     * startTask sets it to 0 and each SDK failure raises it; retries continue while it is at most
     * maxRetries, each one after retryDelay milliseconds.
     */
    int retryCount;
    int retryDelay = 3000;
    int maxRetries = 3;

    public DownloadTask2(T item) {
        this.item = item;
    }

    /**
     * Start task, which is managed by DownloadManager
     */
    public void start() {
        if (manager == null) {
            manager = getManager();
        }
        manager.startTask(this);
    }

    public boolean isWaiting() {
        int status = getStatus();
        // 0: waiting, 1: pending
        return status == 0 || status == 1;
    }

    public boolean isStarted() {
        return getStatus() == 2;
    }

    public boolean isRunning() {
        return getStatus() == 3;
    }

    /**
     * Depends only on the file existing, not on any SDK status.
     */
    public boolean isDownloaded() {
        File file = new File(getTargetDir(), getFileName());
        return file.exists();
    }

    public boolean isCompleted() {
        return getStatus() == 4;
    }

    public boolean isStopped() {
        return getStatus() == 5;
    }

    public boolean isFailed() {
        return getStatus() == 6;
    }

    private int getStatus() {
        if (manager == null) {
            manager = getManager();
        }
        DownloadObserverInfo info = manager.downloadManager.getObserverInfoByUrl(item.getDownloadableUrl());
        // -1 means the SDK has no record for this URL.
        return info != null ? info.getStatus() : -1;
    }

    public String getTaskName() {
        return getFileName();
    }

    public String getDisplayName() {
        return getFileName();
    }

    public String getLogTag() {
        return "DownloadManager";
    }

    /**
     * Refused once the target file exists.
     */
    public void addListener(DownloadListener2<T> listener) {
        if (isDownloaded()) {
            logError(getFileName() + " 已下载完成，不能注册下载监听");
            return;
        }
        if (manager == null) {
            manager = getManager();
        }
        manager.registerListener(this, listener);
    }

    public void removeListener(DownloadListener2<T> listener) {
        if (manager == null) {
            manager = getManager();
        }
        manager.unregisterListener(this, listener);
    }

    /**
     * The manager calls this when status 4 arrives; it relies on the manager field having been set
     * by an earlier start, status query or listener call.
     */
    public void finish(Set<DownloadListener2<T>> set) {
        if (set != null) {
            for (DownloadListener2 listener : set) {
                listener.onComplete(item);
            }
        }
        manager.removeTask(this);
    }

    protected abstract BaseDownloadManager<T> getManager();

    /**
     * 设置目标目录
     */
    public abstract File getTargetDir();

    /**
     * 设置下载后保存的文件名
     */
    public abstract String getFileName();

    public T getItem() {
        return item;
    }

    /**
     * Returns the input unchanged by default; subclasses can map the SDK percent to another scale
     * before listeners see it.
     */
    public float convertProgress(float progress) {
        return progress;
    }

    protected void logInfo(String msg) {
        Logging.d(getLogTag(), msg);
        FileLogger.getInstance().d(getLogTag(), msg);
    }

    protected void logError(String msg) {
        Logging.e(getLogTag(), msg);
        FileLogger.getInstance().e(getLogTag(), msg);
    }

    protected void onBeforeStart() {

    }

}
