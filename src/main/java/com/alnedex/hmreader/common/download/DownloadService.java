/*
 * Runs downloads one at a time on a single worker thread, using the downloading table as both the
 * queue and the shared state. Each start command makes sure a worker is alive. The worker takes
 * the lowest-_id row with control 0 and status below 200 and fetches it over HTTP, resuming a
 * partial file. It writes progress back to the row and stops the service once no row is left.
 * Other code pauses a row by setting control to anything but 0, and the loop reads that about
 * every half second. A successful row is broadcast to DownloadReceiver to be moved.
 */
package com.alnedex.hmreader.common.download;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.iflytek.lab.util.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the downloads of the "downloading" table one after the other: each row whose control is
 * 0 and that is not finished is fetched from its uri into its _data file, resuming a partial file.
 * Progress and status go back to the row; setting control to 1 pauses it. A finished row is
 * handed to DownloadReceiver, which moves it to the downloaded table.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    /**
     * The only worker thread. It is replaced only when it is null or dead, so repeated start
     * commands do not start a second loop while one is still running.
     */
    private Thread worker;
    private DownloadNotifier notifier;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created once and reused by the worker for every notification refresh.
        if (notifier == null) {
            notifier = new DownloadNotifier(this);
        }
        synchronized (this) {
            if (worker == null || !worker.isAlive()) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (downloadNext()) {
                        }
                        stopSelf();
                    }
                }, TAG);
                worker.start();
            }
        }
        // A row left at status 192 when the process dies still matches "control=0 AND status<200",
        // so the next start command resumes it.
        return START_NOT_STICKY;
    }

    /**
     * Downloads the first waiting row; false when there is none.
     */
    private boolean downloadNext() {
        ContentResolver resolver = getContentResolver();
        // Rows come in _id order, so downloads run in the order they were added. A row with
        // control other than 0, or with status 200 or above (done or failed, 400), is skipped.
        Cursor cursor = resolver.query(DownloadContract.contentUri, new String[]{"_id", "uri", "_data"},
                "control=0 AND status<?", new String[]{String.valueOf(DownloadContract.STATUS_SUCCESS)}, "_id");
        if (cursor == null) {
            return false;
        }
        long id;
        String url;
        String path;
        try {
            // No waiting row returns false, which ends the worker loop and leads to stopSelf.
            if (!cursor.moveToFirst()) {
                return false;
            }
            id = cursor.getLong(0);
            url = cursor.getString(1);
            path = cursor.getString(2);
        } finally {
            cursor.close();
        }
        Uri rowUri = ContentUris.withAppendedId(DownloadContract.contentUri, id);
        // The outcome (200, 193 or 400) is written to the row. A failed row is then at 400 and
        // this query never picks it again. A paused row at 193 is picked again once its control is
        // set back to 0.
        int status = download(resolver, rowUri, url, path);
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("last_modified", System.currentTimeMillis());
        resolver.update(rowUri, values, null, null);
        notifier.refreshNotifications();
        // Only a success is moved. Paused and failed rows stay in the downloading table.
        if (status == DownloadContract.STATUS_SUCCESS) {
            Intent move = new Intent("com.alnedex.hmread.intent.action.DOWNLOAD_MOVE", rowUri, this, DownloadReceiver.class);
            sendBroadcast(move);
        }
        return true;
    }

    private int download(ContentResolver resolver, Uri rowUri, String url, String path) {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // The bytes already on disk become the resume offset. For example, a 3000-byte partial
            // file sends "Range: bytes=3000-".
            long done = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            // A 200 means the server sent the whole file, so the count resets to 0 and the file is
            // rewritten rather than appended to. A 206 keeps the offset, and any other code fails
            // the row.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                return DownloadContract.STATUS_FAILED;
            }
            long length = connection.getContentLength();
            // The content length covers only the part still to come, so the total is the offset
            // plus that length. For example, 3000 bytes on disk plus 7000 sent gives 10000. An
            // unknown length stays -1.
            long total = length < 0 ? -1 : done + length;
            ContentValues values = new ContentValues();
            values.put("status", DownloadContract.STATUS_RUNNING);
            values.put("total_bytes", total);
            values.put("mimetype", connection.getContentType());
            resolver.update(rowUri, values, null, null);

            in = connection.getInputStream();
            // The file is opened for appending only when resuming.
            out = new FileOutputStream(file, done > 0);
            byte[] buffer = new byte[8 * 1024];
            long lastReport = 0;
            int len;
            while ((len = in.read(buffer)) > -1) {
                out.write(buffer, 0, len);
                done += len;
                long now = System.currentTimeMillis();
                // The pause check and the progress write happen at most about every 500 ms.
                // Because lastReport starts at 0, the first chunk always triggers one.
                if (now - lastReport > 500) {
                    lastReport = now;
                    // A pause is noticed only at these checkpoints. The partial file is kept, so
                    // the next run resumes from its length.
                    if (isPausedByUser(resolver, rowUri)) {
                        return DownloadContract.STATUS_PAUSED;
                    }
                    ContentValues progress = new ContentValues();
                    progress.put("current_bytes", done);
                    resolver.update(rowUri, progress, null, null);
                    notifier.refreshNotifications();
                }
            }
            // At end of stream the byte count also becomes total_bytes, which fills in the size
            // when the server sent no length.
            ContentValues progress = new ContentValues();
            progress.put("current_bytes", done);
            progress.put("total_bytes", done);
            resolver.update(rowUri, progress, null, null);
            return DownloadContract.STATUS_SUCCESS;
        } catch (Exception e) {
            Logging.w(TAG, "download failed: " + url, e);
            return DownloadContract.STATUS_FAILED;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean isPausedByUser(ContentResolver resolver, Uri rowUri) {
        Cursor cursor = resolver.query(rowUri, new String[]{"control"}, null, null, null);
        if (cursor == null) {
            // A missing cursor is treated as a pause, so the download stops.
            return true;
        }
        try {
            // A deleted row stops the download as well.
            return !cursor.moveToFirst() || cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
