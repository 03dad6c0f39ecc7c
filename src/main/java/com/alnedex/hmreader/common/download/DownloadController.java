/*
 * Starts, resumes or reopens an APK download by reading and writing provider rows keyed on the
 * download URL. startDownload checks the local APK file and both providers, then does one of four
 * things: opens the finished file, wakes DownloadService, writes control 0 to a paused row, or
 * clears stale records and inserts a new row. The other public methods are the single-table
 * queries and writes behind that decision. Each of them matches rows whose uri column equals the
 * given path.
 */
package com.alnedex.hmreader.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.util.ApkUtils;

import java.io.File;

public class DownloadController {
    Context context;
    String tag = getClass().getSimpleName();
    public DownloadController(Context context) {
        this.context = context;
    }

    /**
     * Nothing happens for a null context or an empty URL. If the target file is missing, or its
     * record is neither finished, running nor paused, the code clears both providers' rows for the
     * URL and inserts a new row. That insert happens only while the network is connected; offline
     * the call ends after logging.
     */
    public void startDownload(String notificationTitle, String path, String fileName) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String fName = ApkUtils.toFileName(fileName);
        // The file location depends only on fileName, so two URLs passed with the same fileName
        // resolve to the same file.
        File file = ApkUtils.getApkFile(HMApp.getApp().getApplicationContext(), fName);
        if (file.exists()) {
            if (isDownloaded(path)) {
                Log.v(tag, "download is done");
                openApk(file);
                return;
            } else {
                int state = queryStatus(path);
                Log.v(tag, "download state is : " + state);
                if (DownloadContract.isDownloading(state)) {
                    Log.v(tag, "download is doing: ");
                    context.startService(new Intent(context, DownloadService.class));
                    return;
                } else if (DownloadContract.isPaused(state)) {
                    Log.v(tag, "download is pause ");
                    pauseDownload(path);
                    return;
                } else {
                    Log.v(tag, "download is error ");
                    // The rows and the leftover file are removed before falling through, so the
                    // insert below meets neither an old row nor a partial file.
                    deleteRecords(path);
                    file.delete();
                }
            }
        }
        Log.v(tag, "download is start url:" + path);
        if (IflyHelper.isConnectNetwork(context)) {// 联网状态下开始下载
            // Deleting first leaves this path with a single row for the URL once the insert runs.
            deleteRecords(path);
            insertRecord(notificationTitle, file, path);
        }
    }

    /**
     * Clears the URL from both the downloading and the downloaded provider, so isDownloaded and
     * queryStatus stop finding it.
     */
    public void deleteRecords(String path) {
        HMApp.getApp().getContentResolver().delete(DownloadContract.contentUri, "uri=?", new String[]{path});
        HMApp.getApp().getContentResolver().delete(DownloadedContract.contentUri, "uri=?", new String[]{path});
    }

    private void openApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * True only when the downloaded provider returns at least one row for the URL; a null cursor
     * counts as not downloaded.
     */
    public boolean isDownloaded(String path) {
        boolean state = false;
        // 判断是否已下载
        Cursor cursor = HMApp.getApp().getContentResolver().query(DownloadedContract.contentUri,
                null, "uri=?", new String[]{path}, null);
        if (cursor != null) {
            state = cursor.getCount() > 0;
            cursor.close();
        }
        return state;
    }

    /**
     * Reads the status column of the first matching downloading row; returns 0 when the cursor is
     * null or has no rows.
     */
    public int queryStatus(String path) {
        int state = 0;
        Cursor cursor = HMApp.getApp().getContentResolver().query(DownloadContract.contentUri,
                null, "uri=?", new String[]{path}, null);
        if (cursor != null && cursor.moveToNext()) {
            state = cursor.getInt(cursor.getColumnIndex("status"));
        }
        return state;
    }

    /**
     * The provider's update starts DownloadService whenever control is among the written values,
     * so this call also wakes the service.
     */
    public void pauseDownload(String path) {
        // 将该下载记录的 control 置为 0
        ContentValues pauseValues = new ContentValues();
        pauseValues.put("control", 0);
        HMApp.getApp().getContentResolver().update(DownloadContract.contentUri, pauseValues,
                "uri=?", new String[]{path});
    }


    /**
     * Inserting through the downloading provider also starts DownloadService; the row asks for a
     * progress notification through notification_when_downloading 1, with visibility 0.
     */
    public void insertRecord(String notificationTitle, File file, String path) {
        ContentValues values = new ContentValues();
        values.put("title", notificationTitle);
        values.put("_data", file.getAbsolutePath());
        values.put("control", 0);
        values.put("uri", path);
        values.put("notification_when_downloading", 1);
        values.put("last_modified", System.currentTimeMillis());
        values.put("open_when_downloaded", 1);
        values.put("visibility", 0);
        HMApp.getApp().getContentResolver().insert(DownloadContract.contentUri, values);
    }
}
