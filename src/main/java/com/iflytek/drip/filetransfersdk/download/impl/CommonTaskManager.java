/*
 * Keeps every task of one manager in an insertion-ordered map, mirrored to its task database, and
 * moves each task through its statuses. startDownload saves a task and calls schedule, which gives
 * waiting tasks a request under the manager's lock and starts them after the lock is released.
 * Each request reports back through a StatusListener, which updates and stores the info, tells the
 * listeners and the notification, and on finish or failure calls schedule again to fill the slot.
 * The map, each item's request and the task limit are guarded by the manager's monitor. Subclasses
 * supply keys, paths, requests and notifications through the abstract hooks.
 */
package com.iflytek.drip.filetransfersdk.download.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.drip.filetransfersdk.download.CommonNotification;
import com.iflytek.drip.filetransfersdk.download.CommonObserverInfo;
import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;
import com.iflytek.drip.filetransfersdk.download.interfaces.HttpTaskManager;
import com.iflytek.drip.filetransfersdk.download.interfaces.InstallCallback;
import com.iflytek.drip.filetransfersdk.download.interfaces.OnTaskListener;
import com.iflytek.drip.filetransfersdk.http.common.CommonHttpRequest;
import com.iflytek.drip.filetransfersdk.http.common.HttpRequestCallback;
import com.iflytek.drip.filetransfersdk.http.listener.CommonHttpStatusListener;
import com.iflytek.drip.filetransfersdk.notification.NotificationConfig;
import com.iflytek.drip.filetransfersdk.notification.NotificationHandler;
import com.iflytek.drip.filetransfersdk.upload.UploadInfo;
import com.iflytek.drip.filetransfersdk.upload.UploadObserverInfo;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the transfer tasks of one kind: keeps them in its task database under their map key, starts
 * the waiting ones up to the task limit, and tells its listeners and the notification bar of each
 * change. Status: 0 waiting, 2 started, 3 running, 4 complete, 5 stopped, 6 failed.
 */
public abstract class CommonTaskManager<Common_ObserverInfo extends CommonObserverInfo, On_TaskListener extends OnTaskListener>
        implements HttpTaskManager<On_TaskListener, Common_ObserverInfo> {

    private static final String TAG = "CommonTaskManager";

    /**
     * Status 1 has no constant here, but isActive still counts it among the active statuses.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_RUNNING = 3;
    public static final int STATUS_COMPLETE = 4;
    public static final int STATUS_STOPPED = 5;
    public static final int STATUS_FAILED = 6;

    /**
     * May be null when the subclass gives none; every use checks for null first.
     */
    private final CommonNotification notification;
    private final NotificationHandler notificationHandler;
    /**
     * Every change to a task's info is written here by key, so the stored state follows the map.
     */
    private final TaskCache taskCache;
    /**
     * Keyed by getMapKey; insertion order is what schedule means by oldest first. Reads and writes
     * hold the manager's lock.
     */
    private final LinkedHashMap<String, CommonItem> items = new LinkedHashMap<String, CommonItem>();
    /**
     * Each entry is a type filter (an Integer, or null for every type) followed by the listener.
     * The copy-on-write list lets the main thread iterate while other threads add or remove
     * entries.
     */
    private final List<Object[]> listeners = new CopyOnWriteArrayList<Object[]>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts tasks that hold a request, not tasks in status running.
     */
    private int maxTotalTaskNumber = 3;
    private InstallCallback installCallback;

    /**
     * The abstract hooks called here run before the subclass's own field initialisers, so their
     * overrides must not rely on those fields.
     */
    public CommonTaskManager(Context context, NotificationConfig config) {
        notificationHandler = NotificationHandler.getInstance();
        notificationHandler.init(context);
        notification = createCommonNotification(context, config);
        taskCache = createCommonObjectCache(context).getTaskCache();
        // Tasks that were running when the process ended are kept as stopped, to be resumed.
        for (Object stored : taskCache.findAll()) {
            CommonInfo info = (CommonInfo) stored;
            // Statuses below complete, 0 to 3, become stopped: a task stored as running (3) comes
            // back as 5, while 4, 5 and 6 stay as they are.
            if (info.getStatus() < STATUS_COMPLETE) {
                info.setStatus(STATUS_STOPPED);
                taskCache.updateByKey(info);
            }
            // Restored items have no request, so none of them counts against the limit until it is
            // resumed and scheduled.
            CommonItem item = new CommonItem();
            item.info = info;
            items.put(getMapKey(info), item);
        }
    }

    /**
     * Several hooks, getMapKey and the setters among them, run while the manager's lock is held,
     * so a slow override delays every other caller.
     */
    protected abstract String getDownloadMimeType(CommonInfo info);

    protected abstract String getDownloadFilePath(CommonInfo info);

    protected abstract String getMapKey(CommonObserverInfo info);

    protected abstract String getMapKey(CommonInfo info);

    protected abstract String getDownloadETag(CommonInfo info);

    protected abstract CommonNotification createCommonNotification(Context context, NotificationConfig config);

    protected abstract ObjectCache createCommonObjectCache(Context context);

    protected abstract void setUploadStatusInfo(CommonObserverInfo info, CommonInfo taskInfo);

    protected abstract CommonObserverInfo createForInstallFinished(CommonObserverInfo info);

    protected abstract boolean checkInsertTaskInvalideCondition(CommonInfo info);

    protected abstract CommonHttpRequest createCommonHttpRequest(long requestId, int type, HttpRequestCallback callback);

    protected abstract void start(CommonHttpRequest request, CommonInfo info);

    protected abstract String getDownloadTempFilePath(CommonInfo info);

    protected abstract void setDownloadETagInNull(CommonInfo info);

    protected abstract void setDownloadFilePath(CommonInfo info, String path);

    protected abstract void setObserverInfoFromTempInfo(CommonObserverInfo info, CommonObserverInfo tempInfo);

    protected abstract void setTotalSize(CommonInfo info, long size);

    protected abstract void setDownloadFilePath(CommonObserverInfo info, String path);

    protected abstract void setDownloadFilePath(CommonObserverInfo info, CommonInfo taskInfo);

    protected abstract void setDownloadMimeType(CommonObserverInfo info, String mimeType);

    protected abstract void setDownloadMimeType(CommonInfo info, String mimeType);

    protected abstract void setDownloadETag(CommonInfo info, String eTag);

    protected abstract void setMapKey(CommonObserverInfo info, String key);

    protected abstract void setMapKey(CommonInfo info, String key);

    protected abstract void setMapKey(CommonObserverInfo info, CommonInfo taskInfo);

    protected abstract void setDownloadFileName(CommonInfo info, String fileName);

    protected abstract void initUploadInfo(CommonInfo info);

    /**
     * Any manager that is not an UploadManager is treated as a download manager, both here and in
     * observerOf.
     */
    private boolean isUpload() {
        return this instanceof com.iflytek.drip.filetransfersdk.upload.UploadManager;
    }

    private Common_ObserverInfo observerOf(CommonInfo info) {
        CommonObserverInfo observer = isUpload() ? new UploadObserverInfo((UploadInfo) info)
                : new DownloadObserverInfo((DownloadInfo) info);
        // The subclass copies the status fields from the task into the new observer.
        setUploadStatusInfo(observer, info);
        return (Common_ObserverInfo) observer;
    }

    /**
     * Adds and queues a task: its type, title, description, url, the local path (the folder to
     * save in, or the file to upload), its file name, extra data and flag. A task already under
     * the same key is replaced unless it is still active.
     */
    @Override
    public void startDownload(int type, String title, String desc, String url, String filePath, String fileName,
                              Bundle extra, int flag) {
        CommonInfo info = isUpload() ? new UploadInfo() : new DownloadInfo();
        info.setType(type);
        info.setTitle(title);
        info.setDesc(desc);
        info.setUrl(url);
        info.setFlag(flag);
        info.setExtra(extra);
        setDownloadFilePath(info, filePath);
        setDownloadFileName(info, fileName);
        if (getMapKey(info) == null) {
            // Uploads are keyed by the local file.
            setMapKey(info, filePath);
        }
        // A rejected task is only logged; no listener hears of it and nothing is stored.
        if (checkInsertTaskInvalideCondition(info)) {
            Logging.d(TAG, "invalid task, url: " + url + ", path: " + filePath);
            return;
        }
        String key = getMapKey(info);
        // Lookup, replacement and insertion happen under one lock, so two calls with the same key
        // cannot both add a task.
        synchronized (this) {
            CommonItem old = items.get(key);
            if (old != null) {
                // An active old task wins: the call returns without sending any event.
                if (isActive(old.info.getStatus())) {
                    return;
                }
                // The old task's partial file, row and map entry are removed before the new task
                // is saved; no removal event is sent for the old task.
                deleteUnfinishedFile(old.info);
                taskCache.deleteByKey(key);
                items.remove(key);
            }
            initUploadInfo(info);
            info.setStatus(STATUS_WAITING);
            info.setLastDownloadTime(System.currentTimeMillis());
            // Saved before it enters the map, so any task found in the map is already in the
            // database.
            taskCache.save(info);
            CommonItem item = new CommonItem();
            item.info = info;
            items.put(key, item);
        }
        // The added event goes out before schedule runs, so listeners hear of the task before they
        // hear its status change to started.
        dispatch(info, 0);
        schedule();
    }

    @Override
    public void startDownload(String title, String desc, String url, String filePath, String fileName,
                              Bundle extra, int flag) {
        // Tasks added without a type get type 0.
        startDownload(0, title, desc, url, filePath, fileName, extra, flag);
    }

    @Override
    public void startDownload(String url, String filePath, String fileName, String mimeType, Bundle extra, int flag) {
        startDownload(0, null, null, url, filePath, fileName, extra, flag);
    }

    @Override
    public void startDownload(String url, String filePath, String fileName, String mimeType, int flag) {
        startDownload(0, null, null, url, filePath, fileName, null, flag);
    }

    private static boolean isActive(int status) {
        // Statuses 0 to 3 are active; complete, stopped and failed are settled.
        return status == STATUS_WAITING || status == 1 || status == STATUS_STARTED || status == STATUS_RUNNING;
    }

    /** Starts waiting tasks, oldest first, while fewer than the limit run. */
    private void schedule() {
        List<CommonItem> toStart = new ArrayList<CommonItem>();
        synchronized (this) {
            // The first pass counts the slots in use. Example: with a limit of 3, one task holding
            // a request and four waiting, the first two waiting tasks in map order start, the
            // count reaches 3 and the loop stops.
            int running = 0;
            for (CommonItem item : items.values()) {
                if (item.request != null) {
                    running++;
                }
            }
            for (CommonItem item : items.values()) {
                if (running >= maxTotalTaskNumber) {
                    break;
                }
                if (item.request == null && item.info.getStatus() == STATUS_WAITING) {
                    item.info.setStatus(STATUS_STARTED);
                    // The request id is the current time in milliseconds. No callback is passed
                    // here; the status listener is set on the next line instead.
                    item.request = createCommonHttpRequest(System.currentTimeMillis(), item.info.getType(), null);
                    // The listener is bound to this item. Its isCurrent check makes callbacks from
                    // a request that was since replaced or cancelled do nothing.
                    item.request.setOnCommonHttpStatusListener(new StatusListener(item));
                    taskCache.updateByKey(item.info);
                    toStart.add(item);
                    running++;
                }
            }
        }
        // Requests start only after the lock is released, for the same reason as cancel: a request
        // may report back while holding its own lock.
        for (CommonItem item : toStart) {
            // Listeners hear of status started before the transfer begins.
            dispatch(item.info, 2);
            start(item.request, item.info);
        }
    }

    /** Tells the listeners: 0 added, 1 removed, 2 status changed, 3 progress; and the notification bar. */
    private void dispatch(final CommonInfo info, final int event) {
        // The observer is made on the calling thread; only the listener calls move to the main
        // thread.
        final CommonObserverInfo observer = observerOf(info);
        // The listeners hear on the main thread, where the app's listeners update their views.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tell(info.getType(), observer, event);
            }
        });
        // The notification is updated on the calling thread, not the main one. Progress events
        // refresh it too, and only a removal cancels it by key.
        if (notification != null) {
            if (event == 1) {
                notification.cancelNotification(notificationHandler, getMapKey(info));
            } else {
                notification.updateNotification(notificationHandler, info);
            }
        }
    }

    private void tell(int type, CommonObserverInfo observer, int event) {
        for (Object[] entry : listeners) {
            Integer filter = (Integer) entry[0];
            // The Integer filter is unboxed for the comparison, so equal type values match.
            if (filter != null && filter != type) {
                continue;
            }
            OnTaskListener listener = (OnTaskListener) entry[1];
            // Any event number other than 0, 1 and 2 goes to onProgress.
            if (event == 0) {
                listener.onAdded(observer);
            } else if (event == 1) {
                listener.onRemoved(observer);
            } else if (event == 2) {
                listener.onStatusChanged(observer);
            } else {
                listener.onProgress(observer);
            }
        }
    }

    /**
     * Bridges one request's callbacks to its item. Each callback changes the item only under the
     * manager's lock and dispatches after the lock is released.
     */
    private class StatusListener implements CommonHttpStatusListener<CommonHttpRequest> {
        private final CommonItem item;

        StatusListener(CommonItem item) {
            this.item = item;
        }

        private boolean isCurrent(CommonHttpRequest request) {
            // Both the request and the item must still be current: stop, restart and remove clear
            // item.request, and startDownload can replace the item under its key. Example: after a
            // stop and a resume, a late progress call from the cancelled request finds a different
            // or null request and is ignored.
            return item.request == request && items.get(getMapKey(item.info)) == item;
        }

        @Override
        public void onStart(long totalBytes, String mimeType, String filePath, String eTag, CommonHttpRequest request) {
            synchronized (CommonTaskManager.this) {
                if (!isCurrent(request)) {
                    return;
                }
                item.info.setStatus(STATUS_RUNNING);
                setTotalSize(item.info, totalBytes);
                // A null path keeps the path already stored.
                if (filePath != null) {
                    setDownloadFilePath(item.info, filePath);
                }
                setDownloadMimeType(item.info, mimeType);
                setDownloadETag(item.info, eTag);
                taskCache.updateByKey(item.info);
            }
            dispatch(item.info, 2);
        }

        @Override
        public void onProgress(long currentBytes, int percent, CommonHttpRequest request) {
            synchronized (CommonTaskManager.this) {
                if (!isCurrent(request)) {
                    return;
                }
                item.info.setCurrentBytes(currentBytes);
                // Each progress call is stored, so the database holds the last byte count if the
                // process ends.
                taskCache.updateByKey(item.info);
            }
            dispatch(item.info, 3);
        }

        @Override
        public void onFinish(String filePath, CommonHttpRequest request) {
            synchronized (CommonTaskManager.this) {
                if (!isCurrent(request)) {
                    return;
                }
                // Clearing the request frees its slot for the schedule call below.
                item.request = null;
                item.info.setStatus(STATUS_COMPLETE);
                // Current bytes are set to the total, so the finished task shows full progress
                // even if the last progress call came earlier.
                item.info.setCurrentBytes(item.info.getTotleBytes());
                if (filePath != null) {
                    setDownloadFilePath(item.info, filePath);
                }
                taskCache.updateByKey(item.info);
            }
            dispatch(item.info, 2);
            // The installer gets the path the request reported, which may be null. It runs on the
            // callback's thread, outside the lock.
            if (item.info.isInstall() && installCallback != null) {
                installCallback.install(item.info.getType(), filePath, getDownloadMimeType(item.info));
            }
            schedule();
        }

        @Override
        public void onError(int errorCode, String errorDetail, CommonHttpRequest request) {
            synchronized (CommonTaskManager.this) {
                if (!isCurrent(request)) {
                    return;
                }
                // The slot is freed; the error code and detail stay until resume clears them.
                item.request = null;
                item.info.setStatus(STATUS_FAILED);
                item.info.setErrorCode(errorCode);
                item.info.setErrorDetail(errorDetail);
                taskCache.updateByKey(item.info);
            }
            dispatch(item.info, 2);
            schedule();
        }
    }

    @Override
    public void addOnDownloadTaskListener(int filter, On_TaskListener taskListener) {
        // The int filter is boxed to an Integer, which tell compares by value.
        listeners.add(new Object[]{filter, taskListener});
    }

    @Override
    public void addOnDownloadTaskListener(On_TaskListener taskListener) {
        listeners.add(new Object[]{null, taskListener});
    }

    @Override
    public void removeOnDownloadTaskListener(On_TaskListener taskListener) {
        // Removes every entry holding this very listener, in case it was added more than once; the
        // copy-on-write list allows removing while iterating.
        for (Object[] entry : listeners) {
            if (entry[1] == taskListener) {
                listeners.remove(entry);
            }
        }
    }

    /**
     * Returns a new list taken under the lock, so callers can loop over it without holding the
     * lock; a null key or type matches every item.
     */
    private synchronized List<CommonItem> itemsOf(String key, Integer type) {
        List<CommonItem> result = new ArrayList<CommonItem>();
        for (CommonItem item : items.values()) {
            if ((key == null || key.equals(getMapKey(item.info))) && (type == null || type == item.info.getType())) {
                result.add(item);
            }
        }
        return result;
    }

    /** Stops a waiting or running task; its file and state stay for resume. */
    @Override
    public void stop(String key) {
        for (CommonItem item : itemsOf(key, null)) {
            CommonHttpRequest running;
            // The status is checked again under the lock, because it may have changed after
            // itemsOf took its list.
            synchronized (this) {
                if (!isActive(item.info.getStatus())) {
                    continue;
                }
                // The request is taken and cleared under the lock, then cancelled outside it. A
                // waiting task has no request; setting it to stopped keeps schedule from starting
                // it.
                running = item.request;
                item.request = null;
                item.info.setStatus(STATUS_STOPPED);
                taskCache.updateByKey(item.info);
            }
            cancel(running);
            dispatch(item.info, 2);
        }
        // Freed slots go to other waiting tasks.
        schedule();
    }

    @Override
    public void stopAll() {
        // A null key selects every task.
        stop(null);
    }

    /** Queues a stopped or failed task again; it goes on from the bytes it has. */
    @Override
    public void resume(String key) {
        for (CommonItem item : itemsOf(key, null)) {
            synchronized (this) {
                int status = item.info.getStatus();
                // Only stopped and failed tasks come back; tasks in other statuses are left as
                // they are.
                if (status != STATUS_STOPPED && status != STATUS_FAILED) {
                    continue;
                }
                item.info.setStatus(STATUS_WAITING);
                // Clears the error from an earlier failure so the queued task no longer reports
                // it.
                item.info.setErrorCode(-1);
                item.info.setErrorDetail(null);
                taskCache.updateByKey(item.info);
            }
            dispatch(item.info, 2);
        }
        schedule();
    }

    @Override
    public void resumeAll() {
        resume(null);
    }

    /** Starts a task again from its first byte. */
    @Override
    public void restart(String key) {
        // Works on a task in any status, complete and running ones included.
        for (CommonItem item : itemsOf(key, null)) {
            CommonHttpRequest running;
            synchronized (this) {
                running = item.request;
                item.request = null;
                // A partial file is deleted, and the stored path is set back to the folder that
                // held it.
                String tempPath = getDownloadTempFilePath(item.info);
                if (tempPath != null && new File(tempPath).isFile()) {
                    new File(tempPath).delete();
                    setDownloadFilePath(item.info, new File(tempPath).getParent());
                }
                // Progress, ETag and upload details are reset, so the next request starts from
                // byte 0.
                item.info.setCurrentBytes(0);
                setDownloadETagInNull(item.info);
                initUploadInfo(item.info);
                item.info.setStatus(STATUS_WAITING);
                taskCache.updateByKey(item.info);
            }
            // The old request is cancelled outside the lock; its late callbacks fail isCurrent.
            cancel(running);
            dispatch(item.info, 2);
        }
        schedule();
    }

    @Override
    public void restartAll() {
        restart(null);
    }

    private void remove(String key, Integer type) {
        for (CommonItem item : itemsOf(key, type)) {
            CommonHttpRequest running;
            synchronized (this) {
                running = item.request;
                item.request = null;
                // A complete task keeps its file; only an unfinished one is deleted.
                deleteUnfinishedFile(item.info);
                String itemKey = getMapKey(item.info);
                taskCache.deleteByKey(itemKey);
                items.remove(itemKey);
            }
            cancel(running);
            // Event 1 makes listeners call onRemoved and cancels the task's notification.
            dispatch(item.info, 1);
        }
        schedule();
    }

    /** An unfinished file is of no use without its task. */
    private void deleteUnfinishedFile(CommonInfo info) {
        String tempPath = getDownloadTempFilePath(info);
        // Deletes only when the temp path names an existing regular file.
        if (info.getStatus() != STATUS_COMPLETE && tempPath != null && new File(tempPath).isFile()) {
            new File(tempPath).delete();
        }
    }

    @Override
    public void removeByUrl(String key) {
        // The null check matters: remove with a null key would delete every task.
        if (key != null) {
            remove(key, null);
        }
    }

    @Override
    public void removeByType(int type) {
        remove(null, type);
    }

    @Override
    public void removeAll() {
        remove(null, null);
    }

    @Override
    public void destroy() {
        List<CommonHttpRequest> running = new ArrayList<CommonHttpRequest>();
        synchronized (this) {
            // Collects every item's request, null ones included, since cancel skips null.
            for (CommonItem item : items.values()) {
                running.add(item.request);
            }
        }
        for (CommonHttpRequest request : running) {
            cancel(request);
        }
        // Items and stored statuses are left as they are; the next manager's constructor turns a
        // task stored as started or running into stopped.
        listeners.clear();
    }

    /** Outside the manager's lock: a request reports to the manager while holding its own. */
    private static void cancel(CommonHttpRequest request) {
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public synchronized void setMaxTotalTaskNumber(int maxTotalTask) {
        // Zero or less is ignored. The new limit applies at the next schedule call, which runs on
        // an add, stop, resume, restart, remove, finish or failure. Lowering the limit stops no
        // running task, and raising it starts none until then.
        if (maxTotalTask > 0) {
            maxTotalTaskNumber = maxTotalTask;
        }
    }

    @Override
    public synchronized int getMaxTotalTaskNumber() {
        return maxTotalTaskNumber;
    }

    @Override
    public void changeVisibility(String key, boolean visibility) {
        // A null key changes every task. The visibility is stored, and the notification is shown
        // or cancelled to match.
        for (CommonItem item : itemsOf(key, null)) {
            synchronized (this) {
                item.info.setVisibility(visibility);
                taskCache.updateByKey(item.info);
            }
            if (notification != null) {
                if (visibility) {
                    notification.updateNotification(notificationHandler, item.info);
                } else {
                    notification.cancelNotification(notificationHandler, getMapKey(item.info));
                }
            }
        }
    }

    @Override
    public void changeAllVisibility(boolean visibility) {
        changeVisibility(null, visibility);
    }

    @Override
    public Common_ObserverInfo getObserverInfoByUrl(String key) {
        // Keys are unique in the map, so at most one task matches; a null key gives null, not the
        // first task.
        List<CommonItem> found = key == null ? new ArrayList<CommonItem>() : itemsOf(key, null);
        return found.isEmpty() ? null : observerOf(found.get(0).info);
    }

    @Override
    public List<Common_ObserverInfo> getObserverInfoByType(int type) {
        List<Common_ObserverInfo> result = new ArrayList<Common_ObserverInfo>();
        // Each call builds new observers from the current infos.
        for (CommonItem item : itemsOf(null, type)) {
            result.add(observerOf(item.info));
        }
        return result;
    }

    @Override
    public List<Common_ObserverInfo> getAllObserverInfos() {
        List<Common_ObserverInfo> result = new ArrayList<Common_ObserverInfo>();
        for (CommonItem item : itemsOf(null, null)) {
            result.add(observerOf(item.info));
        }
        return result;
    }

    @Override
    public void setInstallCallback(InstallCallback customerInstallCallback) {
        this.installCallback = customerInstallCallback;
    }

    /** The installer's answer for a finished file: the notification and the listeners hear of it. */
    @Override
    public void onInstallFinish(int type, String filePath, String extension, int errorCode) {
        // Matches tasks of the given type whose stored file path equals the path reported.
        for (CommonItem item : itemsOf(null, type)) {
            if (filePath != null && filePath.equals(getDownloadFilePath(item.info))) {
                if (notification != null) {
                    notification.updateFinishInstallNotification(notificationHandler, item.info);
                }
                // If the subclass returns a null observer, the listeners are not told.
                final CommonObserverInfo observer = createForInstallFinished(observerOf(item.info));
                if (observer != null) {
                    observer.setErrorCode(errorCode);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike tell, this reaches every listener, whatever type filter it
                            // was added with.
                            for (Object[] entry : listeners) {
                                ((OnTaskListener) entry[1]).onStatusChanged(observer);
                            }
                        }
                    });
                }
            }
        }
    }
}
