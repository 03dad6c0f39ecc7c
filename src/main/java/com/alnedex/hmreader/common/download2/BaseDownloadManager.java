/*
 * Coordinates downloads of Downloadable items on top of an SDK DownloadManager that subclasses
 * supply, and keys everything by each item's download URL. startTask runs an ordered chain of file
 * and status checks. It then records the task in the shared tasks map and hands it to the SDK
 * through launchDownload, tagging the request with the item's download key. One listener,
 * registered at construction, receives the SDK callbacks, finds the task by URL and passes
 * progress, completion and failure to the listener set registered for that URL. Failures are
 * retried after a delay up to the task's limit before listeners hear of them, and removeTask
 * clears a URL's listeners and task entry once a download ends.
 */
package com.alnedex.hmreader.common.download2;

import android.os.Bundle;

import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;
import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.iflytek.drip.filetransfersdk.download.interfaces.OnDownloadTaskListener;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * T is the item type; each task's item supplies both the URL used as the map key and the key
 * written into the SDK request extras.
 */
public abstract class BaseDownloadManager<T extends Downloadable> {

    /**
     * Active tasks keyed by download URL. An entry is added just before launch and removed when
     * the task finishes or runs out of retries; callbacks for a URL missing here are only logged
     * as errors.
     */
    protected ConcurrentHashMap<String, DownloadTask2<T>> tasks;
    /**
     * Listener sets keyed by download URL, kept apart from tasks: a set can exist before its task
     * starts, and removeTask empties the set without removing its key.
     */
    protected ConcurrentHashMap<String, Set<DownloadListener2<T>>> listeners;
    /**
     * Package-private so that DownloadTask2 can query SDK status by URL directly through it.
     */
    DownloadManager downloadManager;

    public BaseDownloadManager() {
        tasks = new ConcurrentHashMap<>();
        listeners = new ConcurrentHashMap<>();

        // The maps are created first because the callback listener built here reads both of them.
        setupManager();
    }

    /**
     * 初始化downloadManager
     */
    private void setupManager() {
        // The null guard lets setup run only once; the constructor is its only caller here.
        if (downloadManager == null) {
            downloadManager = createDownloadManager();

            // One listener serves every URL on this SDK manager; each callback finds its task in
            // tasks by the URL in observerInfo.
            final OnDownloadTaskListener taskListener = new OnDownloadTaskListener() {
                @Override
                public void onAdded(DownloadObserverInfo observerInfo) {
                    String url = observerInfo.getUrl();
                    DownloadTask2 task = tasks.get(url);
                    if (task != null) {
                        logInfo(task.getFileName() + " 下载任务插入");
                    } else {
                        logError("task 为什么是null？这里一定有问题1");
                    }
                }

                @Override
                public void onRemoved(DownloadObserverInfo observerInfo) {
                }

                @Override
                public void onStatusChanged(DownloadObserverInfo observerInfo) {
                    String url = observerInfo.getUrl();
                    DownloadTask2 task = tasks.get(url);
                    if (task != null) {
                        // The status codes match DownloadTask2's predicates: 0 waiting, 1 pending,
                        // 2 started, 3 running, 4 completed, 5 stopped, 6 failed. Only 4 and 6 do
                        // more than log.
                        if (observerInfo.getStatus() == 0) {
                            logInfo(task.getFileName() + " 下载任务在等待，WAITING");
                        } else if (observerInfo.getStatus() == 1) {
                            logInfo(task.getFileName() + " 下载任务在等待，PENDING");
                        } else if (observerInfo.getStatus() == 2) {
                            logInfo(task.getFileName() + " 下载任务刚刚启动，STARTED");
                        } else if (observerInfo.getStatus() == 3) {
                            logInfo(task.getFileName() + " 下载任务在执行，RUNNING");
                        } else if (observerInfo.getStatus() == 4) {
                            logInfo(task.getFileName() + " 下载完成");

                            Set<DownloadListener2<T>> set = listeners.get(url);
                            // finish calls onComplete on each listener and then removeTask, which
                            // empties this URL's set and drops the task entry.
                            task.finish(set);
                        } else if (observerInfo.getStatus() == 5) {
                            logInfo(task.getFileName() + " 下载任务已停止，STOPPED");
                        } else if (observerInfo.getStatus() == 6) {
                            // startTask resets retryCount to 0. With the defaults of maxRetries 3
                            // and retryDelay 3000, failures one to three each relaunch after 3 s,
                            // and the fourth failure goes to the listeners.
                            task.retryCount++;
                            if (task.retryCount <= task.maxRetries) {
                                logInfo(task.getFileName() + " 下载失败，" + task.retryDelay + "ms后重试，重试第" + task.retryCount + "次");
                                // The retry calls launchDownload directly and skips startTask's
                                // checks, so the task stays in tasks and keeps its retry count.
                                Dispatch.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchDownload(task);
                                    }
                                }, task.retryDelay);
                            } else {
                                String message = task.getFileName() + " 下载失败，code：" + observerInfo.getErrorCode();
                                logError(message);
                                Set<DownloadListener2<T>> set = listeners.get(url);
                                if (set != null) {
                                    for (DownloadListener2 listener : set) {
                                        // Listeners get the SDK error code as a string plus the
                                        // logged message; removeTask runs afterwards, so they are
                                        // notified before their set is emptied.
                                        listener.onFailure((T) task.item, String.valueOf(
                                                observerInfo.getErrorCode()), message);
                                    }
                                }
                                removeTask(task);
                            }
                        }
                    } else {
                        logError("task 为什么是null？这里一定有问题2");
                    }
                }

                @Override
                public void onProgress(DownloadObserverInfo observerInfo) {
                    String url = observerInfo.getUrl();
                    DownloadTask2 task = tasks.get(url);
                    if (task != null) {
                        logInfo(task.getFileName() + " 下载进度：" + observerInfo.getPercent() + "%");
                        Set<DownloadListener2<T>> set = listeners.get(url);
                        if (set != null) {
                            for (DownloadListener2 listener : set) {
                                // convertProgress is called once per listener with the same
                                // percent, and the int argument passed to onProgress is the
                                // literal 1.
                                float progress = task.convertProgress(observerInfo.getPercent());
                                listener.onProgress((T) task.item, 1, progress);
                            }
                        }
                    } else {
                        logError("task 为什么是null？这里一定有问题3");
                    }
                }
            };
            downloadManager.addOnDownloadTaskListener(taskListener);
        }
    }

    /**
     * Supplies the SDK manager that this instance drives; the constructor calls it once.
     */
    protected abstract DownloadManager createDownloadManager();

    /**
     * Checks run in order, and the first one that returns ends the call: blank URL, file already
     * present, then an active download (running, started or waiting). Completed, stopped or failed
     * records are deleted from the SDK and the download starts over.
     */
    public void startTask(final DownloadTask2<T> task) {
        final String url = task.item.getDownloadableUrl();
        if (StringUtils.isBlank(url)) {
            logError(task.getFileName() + " 下载链接地址有误，无法下载");
            return;
        }

        // isDownloaded only tests whether getFileName exists in getTargetDir, so any file of that
        // name there blocks a new download.
        if (task.isDownloaded()) {
            logInfo(task.getFileName() + " 已下载，请勿尝试下载");
            return;
        }

        // a completed record whose file is gone
        if (task.isCompleted()) {
            // Reached only when the file is absent, because the isDownloaded check has already
            // returned otherwise.
            downloadManager.removeByUrl(url);
            logInfo(task.getFileName() + " 下载记录成功，但是文件不存在了，删除下载记录");
        }

        // 解决下载链接变化的问题
        removeStaleTask(task);

        if (task.isRunning()) {
            logInfo(task.getFileName() + " 正在下载，url：" + url);
            return;
        }

        if (task.isStarted()) {
            logInfo(task.getFileName() + " 已经启动了，url：" + url);
            return;
        }

        if (task.isWaiting()) {
            logInfo(task.getFileName() + " 正在等待下载");
            return;
        }

        // Stopped and failed records fall through after removal, like a completed record without a
        // file, and are restarted below.
        if (task.isStopped()) {
            downloadManager.removeByUrl(url);
            logInfo(task.getFileName() + " 老的下载任务停止了，删除下载记录和temp文件，重新下载");
        }

        if (task.isFailed()) {
            downloadManager.removeByUrl(url);
            logInfo(task.getFileName() + " 老的任务下载失败，删除下载记录和temp文件，重新下载");
        }

        // network check
        if (!IflyHelper.isConnectNetwork(IflyApplication.getApp())) {
            logError(task.getFileName() + " 当前没有网络，无法下载");
            return;
        }

        // The task is registered only after every check passes, so a blocked or offline request
        // leaves tasks unchanged. The key is the same URL that the callbacks report.
        tasks.put(task.item.getDownloadableUrl(), task);
        // initialize params
        task.retryCount = 0;
        // The directory is created if it is missing; a failed mkdirs is only logged and the
        // download goes ahead.
        File targetDir = task.getTargetDir();
        if (!targetDir.exists()) {
            if (targetDir.mkdirs()) {
                logInfo(task.getFileName() + " 下载所在的目标目录不存在，创建成功");
            } else {
                logInfo(task.getFileName() + " 下载所在的目标目录不存在，创建失败");
            }
        }
        // remove temp file
        String tmpFileName = FileUtils.getFileNameWithoutSuffix(new File(targetDir,
                task.getFileName())) + ".tmp";
        // The temp name is the target file name without its suffix, plus .tmp. A leftover temp
        // file is deleted before launch, and a failed delete is only logged.
        File tmpFile = new File(targetDir, tmpFileName);
        if (tmpFile.exists()) {
            boolean tmpRemoveSucc = tmpFile.delete();
            if (tmpRemoveSucc) {
                logInfo(task.getFileName() + " 在即将下载之前，发现已有临时文件存在，删除临时文件成功");
            } else {
                logError(task.getFileName() + " 在即将下载之前，发现已有临时文件存在，删除临时文件失败，下载可能存在问题");
            }
        }

        // hand the task to the download manager
        launchDownload(task);
    }

    /**
     * Scans every SDK record for one whose extras hold this item's download key under KEY, which
     * launchDownload writes. If the last such match has a different URL, its SDK record, task
     * entry and listener set are cleared; a match on the same URL is left alone.
     */
    private void removeStaleTask(DownloadTask2<T> task) {
        List<DownloadObserverInfo> infos = downloadManager.getAllObserverInfos();
        if (ListUtils.isNotEmpty(infos)) {
            DownloadObserverInfo staleInfo = null;
            for (DownloadObserverInfo info : infos) {
                if (info != null && info.getExtra() != null) {
                    Object key = info.getExtra().get("KEY");
                    // getDownloadKey is called on the receiver side, so it must not return null
                    // here; records without extras are skipped.
                    if (task.item.getDownloadKey().equals(key)) {
                        staleInfo = info;
                    }
                }
            }
            if (staleInfo != null) {
                String staleUrl = staleInfo.getUrl();
                if (!task.item.getDownloadableUrl().equals(staleUrl)) {
                    logInfo(task.getFileName() + " 下载链接发生变化，删除原先的下载任务");
                    downloadManager.removeByUrl(staleUrl);
                    tasks.remove(staleUrl);
                    Set listeners = this.listeners.get(staleUrl);
                    if (listeners != null) {
                        listeners.clear();
                    }
                }
            }
        }
    }

    /**
     * Used both for first launches and for retries; onBeforeStart runs on every call, before the
     * request is made.
     */
    private void launchDownload(DownloadTask2<T> task) {
        File dir = task.getTargetDir();
        logInfo(task.getFileName() + " 开始下载(" + tasks.size() + ")," + " url：" +
                task.getItem().getDownloadableUrl());

        task.onBeforeStart();

        String dirPath = dir.getAbsolutePath();

        Bundle bundle = new Bundle();
        // removeStaleTask later matches this KEY extra to find the item's record after its URL has
        // changed.
        bundle.putString("KEY", task.item.getDownloadKey());
        logInfo(task.getFileName() + " 下载任务设置BUNDLE为 " + task.item.getDownloadKey());

        // Task name and display name both default to the file name in DownloadTask2.
        downloadManager.startDownload(task.getTaskName(), task.getDisplayName(),
                task.item.getDownloadableUrl(), dirPath, task.getFileName(),
                bundle, 72);
    }

    /**
     * Creates the URL's set on first use even when listener is null. Because the set is a HashSet,
     * a listener equal to one already in it is not added a second time.
     */
    void registerListener(DownloadTask2<T> task, DownloadListener2<T> listener) {
        String downloadableUrl = task.item.getDownloadableUrl();
        if (StringUtils.isBlank(downloadableUrl)) {
            logError(task.getFileName() + " 下载地址为空，无法注册下载监听回调");
            return;
        }

        Set<DownloadListener2<T>> set = listeners.get(downloadableUrl);
        if (set == null) {
            set = new HashSet<>();
            listeners.put(downloadableUrl, set);
        }

        if (listener != null) {
            set.add(listener);
            logInfo(task.getFileName() + " 注册了" + set.size() + "个监听器");
        }
    }

    /**
     * Removing a listener that was never registered changes nothing, and an emptied set stays in
     * the map.
     */
    void unregisterListener(DownloadTask2<T> task, DownloadListener2<T> listener) {
        String downloadableUrl = task.item.getDownloadableUrl();
        if (StringUtils.isBlank(downloadableUrl)) {
            logError("下载地址为空，无法取消注册下载监听回调");
            return;
        }

        Set<DownloadListener2<T>> set = listeners.get(downloadableUrl);
        if (set != null) {
            set.remove(listener);
            logInfo(task.getFileName() + " 删除监听器，剩下" + set.size() + "个监听器");
        }
    }

    /**
     * Called from finish and after the final failure. It empties the set in place rather than
     * removing its key, so listeners registered later for the same URL join that same set.
     */
    protected void removeTask(DownloadTask2<T> task) {
        String downloadableUrl = task.item.getDownloadableUrl();
        if (StringUtils.isBlank(downloadableUrl)) {
            logError("下载地址为空，无法清理下载任务");
            return;
        }

        Set<DownloadListener2<T>> set = listeners.get(downloadableUrl);
        if (set != null) {
            logInfo(task.getFileName() + " 清除下载任务对应的下载监听器(" + set.size() + ")");
            set.clear();
        }
        tasks.remove(downloadableUrl);
        logInfo(task.getFileName() + " 移除下载任务(" + tasks.size() + ")");
    }

    /**
     * Looks up by URL, so a task is returned only between startTask registering it and removeTask
     * dropping it; a blank URL gives null.
     */
    public DownloadTask2<T> getTask(T item) {
        if (StringUtils.isBlank(item.getDownloadableUrl())) {
            return null;
        }

        return tasks.get(item.getDownloadableUrl());
    }

    /**
     * Each message goes to both the platform log and the file log under getLogTag, which
     * subclasses can override.
     */
    protected void logInfo(String msg) {
        Logging.d(getLogTag(), msg);
        FileLogger.getInstance().d(getLogTag(), msg);
    }

    protected void logError(String msg) {
        Logging.e(getLogTag(), msg);
        FileLogger.getInstance().e(getLogTag(), msg);
    }

    protected String getLogTag() {
        return "DownloadManager";
    }

}
