/*
 * Builds status-bar notifications from the downloading provider's rows in two passes. The first
 * pass gathers rows with status 190 or 191, control 0 and notification_when_downloading 1 into
 * DownloadProgress entries, then posts an ongoing custom-layout progress notification for each.
 * The second pass posts an auto-cancelling notification for every row with status at least 200,
 * visibility 1 and notification_when_downloaded 1. Both passes use the row _id as the notification
 * id, so a later post for a row replaces its earlier one. Tapping either kind sends a broadcast to
 * DownloadReceiver that carries the row's content URI.
 */
package com.alnedex.hmreader.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alnedex.hmreader.R;

import java.util.HashMap;

/**
 * 负责下载管理器的通知栏操作
 *
 */
class DownloadNotifier {
    NotificationManager notificationManager;
    private Context context;
    /**
     * Rebuilt on each downloading pass, keyed by the row id written as a decimal string.
     */
    private HashMap<String, DownloadProgress> activeDownloads;

    DownloadNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        activeDownloads = new HashMap<>();
    }

    /**
     * Each call re-posts every matching notification, not only rows that changed, so it can run
     * after any provider change.
     */
    void refreshNotifications() {
        showDownloadingNotifications();
        showCompletedNotifications();
    }

    /**
     * 更新下载中的通知栏
     */
    private void showDownloadingNotifications() {
        String selection;

        selection = "((status=191) OR (status=190)) AND (control=0) AND "
                + "(notification_when_downloading=1)";

        int idIndex;
        int titleIndex;
        int currentBytesIndex;
        int totalBytesIndex;
        Cursor cursor = context.getContentResolver().query(DownloadContract.contentUri,
                new String[]{"_id",
                        "title", "current_bytes",
                        "total_bytes",},
                selection, null, "_id");
        if (cursor != null) {
            idIndex = cursor.getColumnIndex("_id");
            titleIndex = cursor.getColumnIndex("title");
            currentBytesIndex = cursor.getColumnIndex("current_bytes");
            totalBytesIndex = cursor.getColumnIndex("total_bytes");

            // Clearing drops rows that left the downloading state from the map; their
            // notifications are not cancelled by this method.
            activeDownloads.clear();
            DownloadProgress intoDownload;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int id = cursor.getInt(idIndex);
                int total = cursor.getInt(totalBytesIndex);
                int progress = cursor.getInt(currentBytesIndex);

                String title = cursor.getString(titleIndex);
                // A null or empty title is replaced by a placeholder, so the notification header
                // is never blank.
                if (title == null || title.length() == 0) {
                    title = "未知";
                }

                if (activeDownloads.containsKey(id)) {
                    intoDownload = activeDownloads.get(Integer.toString(id));
                    intoDownload.update(title, progress, total);
                } else {
                    // A fresh entry starts at zero bytes, so update stores this row's counts
                    // directly; a total of zero or less marks the entry as unknown size (-1).
                    intoDownload = new DownloadProgress();
                    intoDownload.downloadId = id;
                    intoDownload.update(title, progress, total);
                    activeDownloads.put(Integer.toString(id), intoDownload);
                }

            }
            cursor.close();

            for (DownloadProgress download : activeDownloads.values()) {
                Notification n = new Notification();
                n.icon = android.R.drawable.stat_sys_download;
                n.flags |= Notification.FLAG_ONGOING_EVENT;

                RemoteViews expandedView = new RemoteViews(
                        context.getPackageName(), R.layout.notification_downloading_bar);
                expandedView.setTextViewText(R.id.description,
                        download.description);
                expandedView.setTextViewText(R.id.title,
                        download.title);
                // A total of -1 makes the bar indeterminate; otherwise the bar fills by current
                // over total.
                expandedView.setProgressBar(R.id.progress_bar,
                        download.totalBytes, download.currentBytes,
                        download.totalBytes == -1);
                expandedView.setTextViewText(R.id.progress_text,
                        formatProgress(download.totalBytes,
                                download.currentBytes));
                n.contentView = expandedView;

                // 将事件分发到下载管理模块
                Intent intent = new Intent("lstar.mdl.intent.action.DOWNLOAD_LIST");
                intent.setClassName(context.getPackageName(),
                        DownloadReceiver.class.getName());
                intent.setData(Uri.parse(DownloadContract.contentUri
                        + "/" + download.downloadId));

                n.contentIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

                // Posting under the row id replaces the earlier notification for the same row on
                // the next refresh.
                notificationManager.notify(download.downloadId, n);
            }
        }
    }

    /**
     * 更新下载完成后的通知栏
     */
    private void showCompletedNotifications() {
        // Columns are later read by position in this projection: 0 is _id, 1 is title, 4 is status
        // and 6 is last_modified.
        Cursor cursor = context.getContentResolver().query(
                DownloadContract.contentUri,
                new String[]{"_id",
                        "title",
                        "current_bytes",
                        "total_bytes",
                        "status",
                        "_data",
                        "last_modified"},
                "(status >= 200) AND (visibility=1) AND notification_when_downloaded=1",
                null,
                "_id");

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context); //创建
                builder.setAutoCancel(true);

                String title = cursor.getString(1);
                if (TextUtils.isEmpty(title)) {
                    title = "未知";
                }

                String caption;
                Intent intent;
                Uri mContentUri = Uri.parse(DownloadContract.contentUri
                        + "/" + cursor.getInt(0));
                // Failed rows send the list action to DownloadReceiver; all other finished rows
                // send the open action.
                if (DownloadContract.isFailed(cursor.getInt(4))) {
                    builder.setSmallIcon(android.R.drawable.stat_notify_error);
                    caption = context.getResources().getString(R.string.notification_download_failed);
                    intent = new Intent("lstar.mdl.intent.action.DOWNLOAD_LIST");
                } else {
                    builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                    caption = context.getResources().getString(R.string.notification_download_complete);
                    intent = new Intent("lstar.mdl.intent.action.DOWNLOAD_OPEN");
                }
                intent.setClassName(context.getPackageName(),
                        DownloadReceiver.class.getName());
                intent.setData(mContentUri);

                builder.setContentTitle(title);//设置标题
                builder.setContentText(caption);//详细文本
                builder.setContentIntent(PendingIntent.getBroadcast(
                        context, 0, intent, 0));
                // The notification time shown is the row's last_modified value, not the moment of
                // posting.
                builder.setWhen(cursor.getLong(6));

                // 最后将创建的Notification 对象交由NotificationManager 发起通知
                Notification n = builder.build();
                notificationManager.notify(cursor.getInt(0), n);
            }
            cursor.close();
        }
    }

    /**
     * 计算下载记录的完成百分比
     *
     * @param max 总大小
     * @param progress 当前完成位置
     * @return 百分比
     */
    private String formatProgress(long max, long progress) {
        // A zero or negative total, including the -1 unknown-size marker, yields empty text.
        if(max <= 0) {
            return "";
        }

        // Integer division truncates: 50 of 200 bytes gives 25%, and 199 of 200 gives 99%.
        long percentage = (progress * 100) / max;
        String formatStr = percentage + "%";

        return formatStr;
    }

    /**
     * Holds one download's counts between the provider read and the notification built from them;
     * description is not assigned anywhere in this class.
     */
    private static class DownloadProgress {
        int downloadId;
        int currentBytes;
        int totalBytes;
        String title;
        String description;

        DownloadProgress() {
            currentBytes = 0;
            totalBytes = 0;
            title = "";
        }

        /**
         * Update the progress of a download notification.
         *
         * @param title the human-readable name of the download displayed in the
         *            notification header
         * @param currentBytes the download progress so far
         * @param totalBytes the total for download
         */
        void update(String title, int currentBytes, int totalBytes) {
            // Counts are added to the stored ones rather than replacing them, which for a fresh
            // entry equals storing the row's values. Once totalBytes becomes -1 it stays -1.
            this.currentBytes += currentBytes;
            if (totalBytes > 0 && this.totalBytes != -1) {
                this.totalBytes += totalBytes;
            } else {
                this.totalBytes = -1;
            }
            this.title = title;
        }
    }
}
