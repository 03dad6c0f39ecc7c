/*
 * Handles the broadcasts of a download manager through a switch on the intent action. A wake-up
 * action starts DownloadService. The open and list actions query the row named by the intent's
 * data URI, and only the open action starts a viewer for the stored file. The move action takes
 * each finished row (status 200), copies it into the downloaded table and updates the local audio
 * record store. It also reports any matching operation-position link click and deletes the pending
 * row, then broadcasts completion in-process and may show a notification or open the file.
 */
package com.alnedex.hmreader.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.module.OppModule;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;
import com.alnedex.hmreader.app.biz.user.download.localdata.AudioDownloadRecordStore;
import com.alnedex.hmreader.common.util.AnalyticsEvents;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Actions that match no case fall through the switch and do nothing.
        switch (action) {
            case "lstar.mdl.intent.action.DOWNLOAD_WAKEUP":
                Intent serviceIntent = new Intent(context, DownloadService.class);
                context.startService(serviceIntent);
                break;
            case "lstar.mdl.intent.action.DOWNLOAD_OPEN":
            case "lstar.mdl.intent.action.DOWNLOAD_LIST":
                // The list action also runs this query, but does nothing with the result except
                // close the cursor.
                Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst() && action.equals("lstar.mdl.intent.action.DOWNLOAD_OPEN")) {
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            String file = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            String mimetype = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
                            Uri path = Uri.parse(file);
                            // If there is no scheme, then it must be a file
                            if (path.getScheme() == null) {
                                path = Uri.fromFile(new File(file));
                            }
                            Intent activityIntent = new Intent(Intent.ACTION_VIEW);
                            activityIntent.setDataAndType(path, mimetype);
                            // NEW_TASK is required because a receiver's Context is not an
                            // Activity.
                            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                // A file type with no installed viewer is silently skipped.
                                context.startActivity(activityIntent);
                            } catch (ActivityNotFoundException ignored) {
                            }
                        }
                    } finally {
                        // Runs even when getColumnIndexOrThrow throws because a column is absent,
                        // so the cursor is always released.
                        cursor.close();
                    }
                }
                break;
            case "com.alnedex.hmread.intent.action.DOWNLOAD_MOVE":
                ContentResolver resolver = context.getContentResolver();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The selection keeps only rows whose status is 200, so downloads still in
                // progress or failed are left in place.
                cursor = resolver.query(intent.getData(), null, "status = 200", null, null);
                if (cursor != null) {
                    try {
                        // On an empty cursor moveToFirst fails and isAfterLast is already true, so
                        // the body never runs.
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            ContentValues values = new ContentValues();
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            String description = cursor.getString(cursor.getColumnIndex("description"));
                            String totalBytes = cursor.getString(cursor.getColumnIndex("total_bytes"));
                            String duration = cursor.getString(cursor.getColumnIndex("duration"));
                            String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                            String uri = cursor.getString(cursor.getColumnIndex("uri"));
                            String fileName = cursor.getString(cursor.getColumnIndex("_data"));
                            String mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
                            long lastModifyTime = cursor.getLong(cursor.getColumnIndex("last_modified"));
                            int visibility = cursor.getInt(cursor.getColumnIndex("visibility"));
                            String mediaType = cursor.getString(cursor.getColumnIndex("media_type"));
                            String outerFileId = cursor.getString(cursor.getColumnIndex("outer_id"));
                            String outerFileType = cursor.getString(cursor.getColumnIndex("outer_type"));
                            // These two flags are read for the steps below but are not copied into
                            // the downloaded row.
                            int openWhenDownloaded = cursor.getInt(cursor.getColumnIndex("open_when_downloaded"));
                            int notificationWhenDownloaded = cursor.getInt(cursor.getColumnIndex("notification_when_downloaded"));
                            int outer_sort = cursor.getInt(cursor.getColumnIndex("outer_sort"));
                            String outerItemId = cursor.getString(cursor.getColumnIndex("outer_item_id"));

                            values.put("title", title);
                            values.put("description", description);
                            values.put("total_bytes", totalBytes);
                            values.put("thumbnail", thumbnail);
                            values.put("uri", uri);
                            values.put("_data", fileName);
                            values.put("mimetype", mimeType);
                            values.put("last_modified", lastModifyTime);
                            values.put("visibility", visibility);
                            values.put("media_type", mediaType);
                            values.put("outer_id", outerFileId);
                            values.put("outer_type", outerFileType);
                            values.put("duration", duration);
                            values.put("outer_sort", outer_sort);
                            values.put("outer_item_id", outerItemId);

                            // The row is written to the downloaded table before the pending row is
                            // deleted further down, so the finished file is already listed when
                            // its download record is removed.
                            resolver.insert(DownloadedContract.contentUri, values);

                            //更新缓存数据库
                            if (!StringUtils.isBlank(outerFileId) && !StringUtils.isBlank(outerFileType)) {
                                // The cached record is looked up only when both outer id and outer
                                // type are non-blank, and is marked visible if one exists.
                                AudioDownloadRecord record = AudioDownloadRecordStore.getInstance().findByOuterId(outerFileId, outerFileType);
                                if (record != null) {
                                    record.setVisibility(true);
                                    AudioDownloadRecordStore.getInstance().update(record);
                                }
                                //有声书
                                if ("book".equals(outerFileType)) {
                                    // Only the "book" outer type logs an analytics event, keyed by
                                    // the book's outer id and the item id of this download.
                                    HashMap<String, String> extras = new HashMap<>();
                                    extras.put("EVENT_AUDIO_BOOK_ID", outerFileId);
                                    extras.put("EVENT_DOWNLOAD_AUDIOCHAPTER_ID", outerItemId);
                                    AnalyticsEvents.recordEvent("EVENT_DOWNLOAD_AUDIOCHAPTER", extras);
                                }
                            }

                            //查准许查找运营位元素
                            attachOppActivity(uri);

                            //删除下载记录
                            long downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            // The pending row is addressed by its _id appended to the download
                            // contract URI.
                            resolver.delete(ContentUris.withAppendedId(DownloadContract.contentUri, downloadId), null, null);

                            //下载完成，发送广播
                            Intent completeIntent = new Intent("com.alnedex.hmread.ACTION_DOWNLOAD_COMPLETE");
                            // The local broadcast reaches only receivers inside this app process;
                            // the "url" extra carries the source URI so listeners can tell which
                            // download finished.
                            completeIntent.putExtra("url", uri);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(completeIntent);

                            //通知栏处理
                            if (notificationWhenDownloaded == 1) {
                                NotificationCompat.Builder notify = new NotificationCompat.Builder(context);
                                notify.setSmallIcon(android.R.drawable.stat_sys_download_done);
                                notify.setAutoCancel(true);
                                String message = context.getResources().getString(R.string.notification_download_complete);
                                PendingIntent intent1 = PendingIntent.getActivity(context, 0,
                                        FileUtils.getOpenFileIntent(fileName
                                                , mimeType), 0);
                                notify.setContentTitle(title);
                                notify.setContentText(message);
                                notify.setContentIntent(intent1);
                                Notification notification = notify.build();
                                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                                // Offsetting by the row id gives each download its own
                                // notification slot; for example row 7 uses id 107.
                                notificationManager.notify(100 + _id, notification);
                            }

                            //打开文件
                            if (openWhenDownloaded == 1) {
                                // Runs after the notification step, so a row with both flags set
                                // gets a notification and also has its file opened.
                                FileUtils.open(context,fileName,mimeType);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                break;
        }
    }

    /**
     * Scans every operation position for content whose activity link, once resolved by
     * AppConfigHelper.resolveOssUrl, equals the given URL exactly, and reports that activity as a
     * link click. A blank URL, or no positions at all, returns before anything is read.
     */
    private void attachOppActivity(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }

        OppModule oppModule = new OppModule();
        List<Opp> opps = oppModule.getOpps();
        if (ListUtils.isEmpty(opps)) {
            return;
        }

        for (Opp opp : opps) {
            List<OppContent> contents = opp.posContent;
            if (ListUtils.isEmpty(contents)) {
                continue;
            }

            for (OppContent oppContent : contents) {
                OppAct oppAct = oppContent.activity;
                if (oppAct != null) {
                    // oppContent.activity is the same object already checked as oppAct, so it is
                    // non-null here.
                    String linkUrl = AppConfigHelper.resolveOssUrl(oppContent.activity.linkUrl);
                    if (StringUtils.isNotBlank(linkUrl) && linkUrl.equals(url)) {
                        // The activity is tagged with its enclosing position id before reporting,
                        // so the tracker knows where the link came from.
                        oppAct.posId = opp.posId;
                        OppTracker.reportLinkClick(oppAct);
                        // This break leaves only the inner loop, so each position reports at most
                        // one match but several positions can each report one.
                        break;
                    }
                }
            }
        }
    }
}
