/*
 * Groups upload tasks into up to three system notifications (active, failed and completed) and
 * reposts them as task states change. Incoming UploadInfo objects are kept in infosByPath, keyed
 * by specified path. Each refresh method filters that map by status, and updateGroupNotification
 * turns the matching infos into one NotificationEntry per group type, which postEntry renders
 * through the shared NotificationHandler. Infos enter the map only through active updates, and the
 * error and finished groups are built only from that map. So a task shows in those groups only if
 * the object stored under its path reports that status when a refresh runs.
 */
package com.iflytek.drip.filetransfersdk.download;

import android.content.Context;
import android.content.Intent;

import com.iflytek.drip.filetransfersdk.download.impl.CommonInfo;
import com.iflytek.drip.filetransfersdk.download.impl.CommonTaskManager;
import com.iflytek.drip.filetransfersdk.download.impl.DownloadFlag;
import com.iflytek.drip.filetransfersdk.notification.NotificationConfig;
import com.iflytek.drip.filetransfersdk.notification.NotificationHandler;
import com.iflytek.drip.filetransfersdk.upload.IUploadNotification;
import com.iflytek.drip.filetransfersdk.upload.UploadInfo;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 *  文件上传通知类
 *
 */

public class UploadNotificationManager implements IUploadNotification{

    /**
     * Also serves as the notification tag for every post, cancel and remove call. Group ids are
     * therefore unique only together with this tag.
     */
    private static final String TAG = UploadNotificationManager.class.getSimpleName();

    //分组通知的类型：无
    private static final int TYPE_NONE = 0;

    //分组通知的类型：正在上传
    private static final int TYPE_ACTIVE = 1101;

    //分组通知的类型：上传出错
    private static final int TYPE_ERROR = 1102;

    //分组通知的类型：上传完成
    private static final int TYPE_FINISHED = 1103;

    //按分组类型保存的通知实体
    private TreeMap<Integer, NotificationEntry> entriesByType;

    //按保存路径记录的任务信息
    private TreeMap<String, UploadInfo> infosByPath;

    //Context
    private Context context;

    //通知实体类的设置
    private NotificationConfig notificationConfig;

    /**
     * Shared instance from getInstance. Every post and cancel goes through this field, not through
     * the handler passed to the interface methods.
     */
    private NotificationHandler notificationHandler;

    /**
     * config may be null. buildEntry then leaves the entry's icon and intents at their defaults.
     */
    public UploadNotificationManager(Context context, NotificationConfig config){
        this.context = context;
        this.notificationConfig = config;
        notificationHandler = NotificationHandler.getInstance();
        entriesByType = new TreeMap<>();
        infosByPath = new TreeMap<>();
    }

    @Override
    public void updateFinishInstallNotification(NotificationHandler notificationHandler, CommonInfo commonInfo) {
        // Casts without a check, so a CommonInfo that is not an UploadInfo throws
        // ClassCastException here.
        UploadInfo info = (UploadInfo) commonInfo;
        onFinishInstall(notificationHandler, info);
    }

    @Override
    public void updateNotification(NotificationHandler notificationHandler, CommonInfo commonInfo) {
        UploadInfo info = (UploadInfo) commonInfo;
        onInfoUpdated(notificationHandler, info);
    }
    /**
     * Also drops stored infos whose current status matches the group, so the next refresh of that
     * group does not bring the notification back. For example, TYPE_ERROR drops visible failed
     * infos.
     */
    public void  dismissNotification(int type) {
        notificationHandler.removeNotificationId(TAG, type);
        removeInfosByType(type);
    }
    /**
     * Removes only the stored info and triggers no refresh, so a posted notification stays until
     * its group is next refreshed.
     */
    public void forgetInfo(String path) {
        infosByPath.remove(path);
    }

    private void removeInfosByType(int type) {
        // Removing through the values-view iterator deletes the whole map entry and avoids
        // concurrent-modification errors.
        Iterator<UploadInfo> iterator = infosByPath.values().iterator();
        while (iterator.hasNext()) {
            if (matchesNotificationType(iterator.next(), type)) {
                iterator.remove();
            }
        }
    }

    /**
     * TYPE_NONE, or any unknown type, matches no info.
     */
    private boolean matchesNotificationType(UploadInfo info, int type) {
        if (type == TYPE_ACTIVE && isActive(info)) {
            return true;
        } else if (type == TYPE_ERROR && isError(info)) {
            return true;
        } else if (type == TYPE_FINISHED && isFinished(info)) {
            return true;
        }
        return false;
    }

    @Override
    public void cancelNotification(NotificationHandler notificationHandler, String path) {
        if (Logging.isDebugLogging()){
            Logging.d(TAG, "cancelNotification id = "+path);
        }
        if(null == infosByPath) {
            return;
        }
        // The info is read before removal so that its status can still choose which group to
        // redraw. For an unknown path info is null and no group is refreshed.
        UploadInfo info = infosByPath.get(path);
        infosByPath.remove(path);
        if (isActive(info)) {
            refreshActive();
        } else if (isError(info)) {
            refreshError();
        } else if (isFinished(info)) {
            refreshFinished();
        }
    }

    @Override
    public void cancelAllNotification(NotificationHandler notificationHandler) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "cancelAllNotification");
        }
        // Iterates over a copy, so the cancel calls never run over the handler's own map.
        TreeMap<String, Integer> noti = new TreeMap<>();
        TreeMap<String, Integer> notificationsMap = this.notificationHandler.getNotificationsMap();
        if (null != notificationsMap && !notificationsMap.isEmpty()) {
            for (Map.Entry<String, Integer> entry : notificationsMap.entrySet()) {
                noti.put(entry.getKey(), entry.getValue());
            }
        }
        if (null != noti && !noti.isEmpty()) {
            for (Map.Entry<String, Integer> entry : noti.entrySet()) {
                this.notificationHandler.cancelNotificationFormMap(entry.getKey(), entry.getValue());
            }
        }
        // Only the path map is cleared. entriesByType is rebuilt from scratch on the next
        // non-empty group update.
        infosByPath.clear();
    }

    private void updateGroupNotification(NotificationHandler notificationHandler, Collection<UploadInfo> infos, int groupNotificationType) {
        // An empty group cancels its notification and returns before its old entry is removed.
        // That stale entry is replaced on the next non-empty update.
        if (infos.isEmpty()){
            this.notificationHandler.cancelNotification(TAG, groupNotificationType);
            return;
        }
        // The entry is rebuilt on every call, so counts and titles never pile up across refreshes.
        entriesByType.remove(groupNotificationType);
        for (UploadInfo info : infos) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "DownloadInfo type : " + info.getType() +
                        " , visibility : " + info.isVisibility() + " , status : " + info.getStatus());
            }
            // While buildEntry returns null (an invisible info, or a status with no text), the
            // next info tries again. Once an entry exists, later infos only add titles under the
            // group type, which addTitle accepts.
            if(entriesByType.get(groupNotificationType) == null){
                NotificationEntry notificationEntry = buildEntry(info);
                entriesByType.put(groupNotificationType, notificationEntry);
            }else {
                entriesByType.get(groupNotificationType).addTitle(groupNotificationType, info.getTitle());
            }
        }
        NotificationEntry notificationEntry = entriesByType.get(groupNotificationType);
        // If no info produced an entry this is null, and postEntry posts nothing.
        postEntry(notificationEntry);
    }

    /**
     * Checked in the order active, error, finished. A null or invisible info, or any other status
     * such as stopped, yields TYPE_NONE.
     */
    private int getNotificationType(UploadInfo info) {
        int groupNotificationsType = TYPE_NONE;
        if (null != info) {
            if (isActive(info)) {
                groupNotificationsType = TYPE_ACTIVE;
            } else if (isError(info)) {
                groupNotificationsType = TYPE_ERROR;
            } else if (isFinished(info)) {
                groupNotificationsType = TYPE_FINISHED;
            }
        }
        return groupNotificationsType;
    }

    private NotificationEntry buildEntry(UploadInfo info) {
        NotificationEntry entry = null;
        // Invisible infos produce no entry.
        if (!info.isVisibility()) {
            return entry;
        }
        String downloadText = null;
        boolean ongoing = false;
        int status = info.getStatus();
        int groupNotificationsType = getNotificationType(info);
        String packageName = info.getTitle();

        if (packageName == null) {
            int type = info.getType();
            // Without a title, the label for the task's type is shown instead.
            packageName = DownloadUtils.getTypeLabel(context, type);
        }
        Intent intent = null;
        Intent deleteIntent = null;
        // -9999 marks that no icon was configured. entry.icon then keeps its default of 0.
        int noticeIcon = -9999;
        if (null != notificationConfig) {
            intent = notificationConfig.clickIntent;
            deleteIntent = notificationConfig.deleteIntent;
            noticeIcon = notificationConfig.noticeIcon;
        }

        // Only active tasks make an ongoing notification. Failed and stopped share one text,
        // completed gets its own, and any other status produces no entry.
        if (isActive(info)) {
            downloadText = "点击查看";
            ongoing = true;
        } else {
            if (status == CommonTaskManager.STATUS_FAILED || status == CommonTaskManager.STATUS_STOPPED) {
                downloadText = "点击查看";
            } else if (status == CommonTaskManager.STATUS_COMPLETE) {
                downloadText = "上传完成";
            } else {
                return entry;
            }
        }

        entry = new NotificationEntry();
        entry.type = groupNotificationsType;
        entry.text = downloadText;

        if (noticeIcon != -9999) {
            entry.icon = noticeIcon;
        }
        if (null != intent) {
            entry.clickIntent = intent;
        }
        if (null != deleteIntent) {
            entry.deleteIntent = deleteIntent;
        }
        entry.ongoing = ongoing;
        // Adds the first title, so the entry starts with count 1.
        entry.addTitle(groupNotificationsType, packageName);
        return entry;
    }

    private void postEntry(NotificationEntry entry) {

        // An entry with no titles is never posted.
        if (null != entry && entry.count != 0) {
            String summaryText = buildSummaryText(entry);
            StringBuilder builder = new StringBuilder();
            // Builds "<summary>(A)", "<summary>(A, B)" or, for count 3 or more, "<summary>(A,
            // B...)". Only the first two titles are ever shown.
            builder.append(summaryText).append("(").append(entry.titles[0]);
            if (entry.count > 1) {
                builder.append(", ").append(entry.titles[1]);
                if (entry.count > 2) {
                    builder.append("...");
                }
            }
            builder.append(")");
            notificationHandler.postNotification(TAG,
                    entry.type,
                    entry.icon,
                    entry.clickIntent,
                    entry.deleteIntent,
                    builder.toString(),
                    entry.text,
                    null,
                    entry.ongoing,
                    null);
        }
    }

    private String buildSummaryText(NotificationEntry entry) {
        String summaryText = null;
        if (null != entry) {
            // The summary embeds entry.count. Any type other than the three groups leaves it null.
            switch (entry.type) {
                case TYPE_ACTIVE:
                    summaryText = String.format("%d项任务正在上传", entry.count);
                    break;
                case TYPE_ERROR:
                    summaryText = String.format("%d项任务上传出错", entry.count);
                    break;
                case TYPE_FINISHED:
                    summaryText = String.format("%d项任务上传完成", entry.count);
                    break;
                default:
                    break;
            }
        }

        return summaryText;
    }

    @Override
    public void updateNotification(NotificationHandler notificationHandler, Collection<UploadInfo> infos) {
        // Null or empty input returns without refreshing any group.
        if (null == infos || infos.isEmpty()) {
            return;
        }
        List<UploadInfo> infoList = new ArrayList<>();
        for (UploadInfo info : infos) {
            if(null != info) {
                // Wifi-only tasks are skipped entirely: they are neither stored nor cancelled.
                if(DownloadFlag.isOnlySupportWifi(info.getSupportNetType())){
                    //当前信息不需要提示显示下载通知
                    continue;
                }
                if(isActive(info)){
                    // Active infos are only stored here. The active group is redrawn once, after
                    // the loop.
                    infosByPath.put(info.getSpecifiedPath(), info);
                }else if(info.isVisibility()){
                    //信息项目显示下载通知
                    infoList.add(info);
                }else{
                    //信息项目不显示下载通知
                    cancelNotification(this.notificationHandler, info.getSpecifiedPath());
                }
            }
        }
        // The active group is redrawn once. Each visible non-active info then goes through
        // onInfoUpdated, which redraws active again plus its own group.
        refreshActive();
        for(UploadInfo info : infoList){
            onInfoUpdated(this.notificationHandler, info);
        }
    }

    private void refreshActive(){
        List<UploadInfo> infoList = new ArrayList<>();
        for(UploadInfo info : infosByPath.values()){
            if (isActive(info)) {
                infoList.add(info);
            }
        }
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "active download size : " + infoList.size());
        }
        updateGroupNotification(notificationHandler, infoList, TYPE_ACTIVE);
    }

    public void onInfoUpdated(NotificationHandler notificationHandler, UploadInfo info) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG,"updateNotification");
        }
        // put replaces whatever object was stored under this path. The error group is redrawn
        // first so that a failed task restarting under the same path leaves it.
        if (isActive(info)) {
            infosByPath.put(info.getSpecifiedPath(), info);
            refreshError();
            refreshActive();
        } else if (isFinished(info)) {
            refreshActive();
            refreshFinished();
        } else if (isError(info)) {
            refreshActive();
            refreshError();
        }
    }

    private void refreshError(){

        List<UploadInfo> infoList = new ArrayList<>();
        for(UploadInfo info : infosByPath.values()){
            if (isError(info)) {
                infoList.add(info);
            }
        }
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "error download size : " + infoList.size());
        }
        updateGroupNotification(notificationHandler, infoList, TYPE_ERROR);
    }

    private void refreshFinished(){

        List<UploadInfo> infoList = new ArrayList<>();
        for(UploadInfo info : infosByPath.values()){
            if (isFinished(info)) {
                infoList.add(info);
            }
        }

        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "finished download size : " + infoList.size());
        }
        updateGroupNotification(notificationHandler, infoList, TYPE_FINISHED);
    }

    private boolean isFinished(UploadInfo info) {
        // Like isError and isActive, this requires the visibility bit, so invisible tasks never
        // match a group.
        return null != info && info.isVisibility() && info.getStatus() == CommonTaskManager.STATUS_COMPLETE;
    }

    private boolean isError(UploadInfo info) {
        return null != info && info.isVisibility() && info.getStatus() == CommonTaskManager.STATUS_FAILED;
    }

    private boolean isActive(UploadInfo info){
        if(info == null || info.isVisibility() != true) return false;
        int status = info.getStatus();
        return status == CommonTaskManager.STATUS_WAITING || status == 1 || status == CommonTaskManager.STATUS_RUNNING;
    }

    public void onFinishInstall(NotificationHandler notificationHandler, UploadInfo info) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG,"updateFinishInstallNotification");
        }
        // App tasks drop their notification at once; others are redrawn and then forgotten by
        // URL, which removes stored info only where the stored path key equals that URL.
        if (info.getType() == DownloadConstants.TYPE_APP) {
            cancelNotification(this.notificationHandler, info.getSpecifiedPath());
        } else {
            onInfoUpdated(this.notificationHandler, info);
            forgetInfo(info.getUrl());
        }

    }

    /**
     * Per-group notification content. titles holds at most two names, while count keeps rising, so
     * count can exceed titles.length.
     */
    static class NotificationEntry
    {
        int id;
        int type;
        long currentBytes = 0L;
        long totalBytes = 0L;
        int count = 0;
        int icon;
        String[] titles = new String[2];
        String text;
        String extraText = null;
        Intent clickIntent;
        Intent deleteIntent;
        boolean ongoing;

        void addProgress(String title, long currentBytes, long totalBytes)
        {
            // Bytes are summed only for tasks whose total is positive.
            if (totalBytes > 0L)
            {
                this.totalBytes += totalBytes;
                this.currentBytes += currentBytes;
            }
            // A duplicate is checked only against titles[0], and only while fewer than two titles
            // are held.
            if (this.count < 2)
            {
                // 与第一个标题相同时不重复计数
                if ((this.count > 0) &&
                        (this.titles[0].equalsIgnoreCase(title)))
                {
                    return;
                }
                this.titles[this.count] = title;
            }
            this.count += 1;
        }

        void addTitle(int type, String title) {
            // Titles of a different group type are ignored; an entry still at TYPE_NONE takes the
            // type of the first title added.
            if ((type == this.type) || (this.type == TYPE_NONE))
            {
                this.type = type;
                // Example: adding "A", "a", "B", "A" gives titles [A, B] and count 3. "a" is
                // skipped as a repeat of the first title, but the last "A" counts because two
                // titles are already held.
                if (this.count < 2)
                {
                    // 与第一个标题相同时不重复计数
                    if ((this.count > 0) &&
                            (this.titles[0].equalsIgnoreCase(title)))
                    {
                        return;
                    }
                    this.titles[this.count] = title;
                }
                this.count += 1;
            }
        }
    }

}
