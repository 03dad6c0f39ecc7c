/*
 * Keeps a persisted list of download tasks and runs each on its own thread, resuming from the
 * bytes already on disk. continueDownload registers a task, marks it DOWNLOADING and starts a
 * thread that calls download; the thread's outcome goes through setState, which saves the list and
 * notifies the task's listener. The list is written to shared preferences as JSON by save and read
 * back once by load in the constructor, where downloaded bytes come from the file length. mRunning
 * holds the thread of each active task and is what existRunningTask and deleteDownloadTask
 * consult.
 */
package com.iflytek.lab.download2;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.lab.util.Logging;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the download tasks, one per url, in preferences so that they outlive the process, and
 * runs each on its own thread. A task resumes from the bytes already on disk (an HTTP range
 * request), and ends FINISHED once all bytes are written or FAILED on an error.
 */
public class DownloadTaskManager {
    private static final String TAG = "DownloadTaskManager";
    private static final String PREFS = "lab_download_tasks";
    private static final String KEY_TASKS = "tasks";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built manager.
     */
    private static volatile DownloadTaskManager sInstance;

    private final SharedPreferences mPrefs;
    /**
     * Copy-on-write so the getters and save can iterate while other threads add or remove tasks.
     */
    private final List<DownloadTask> mTasks = new CopyOnWriteArrayList<>();
    private final Map<DownloadTask, Thread> mRunning = new ConcurrentHashMap<>();
    private final Map<DownloadTask, DownloadTask.Listener> mListeners = new ConcurrentHashMap<>();

    public static DownloadTaskManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadTaskManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private DownloadTaskManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        load();
    }

    public List<DownloadTask> getAllDownloadTask() {
        return new ArrayList<>(mTasks);
    }

    /** The tasks not yet finished or failed. */
    public List<DownloadTask> getDownloadingTask() {
        List<DownloadTask> result = new ArrayList<>();
        for (DownloadTask task : mTasks) {
            if (task.state == DownloadState.DOWNLOADING) {
                result.add(task);
            }
        }
        return result;
    }

    /**
     * Despite its name, returns the first task with this url in any state, or null.
     */
    public DownloadTask getDownloadingTask(String url) {
        for (DownloadTask task : mTasks) {
            if (task.getUrl().equals(url)) {
                return task;
            }
        }
        return null;
    }

    public boolean existRunningTask(DownloadTask task) {
        return mRunning.containsKey(task);
    }

    public void addListener(DownloadTask task, DownloadTask.Listener listener) {
        mListeners.put(task, listener);
    }

    public void removeListener(DownloadTask task) {
        mListeners.remove(task);
    }

    /** Runs the task (adding it when new) from the bytes it already has, unless it runs already. */
    public synchronized void continueDownload(final DownloadTask task) {
        // A task already listed, by its equals, is not added twice, and one whose thread is still
        // in mRunning is left alone.
        if (!mTasks.contains(task)) {
            mTasks.add(task);
        }
        if (mRunning.containsKey(task)) {
            return;
        }
        task.state = DownloadState.DOWNLOADING;
        save();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(task);
                    // Reached only when download returns normally, including the case where the
                    // server reports the range as already complete.
                    setState(task, DownloadState.FINISHED);
                } catch (Exception e) {
                    Logging.e(TAG, "download failed: " + task.getUrl(), e);
                    // A task removed by deleteDownloadTask keeps its current state instead of
                    // being marked FAILED.
                    setState(task, mTasks.contains(task) ? DownloadState.FAILED : task.state);
                } finally {
                    // Clearing the entry lets a later continueDownload start the task again.
                    mRunning.remove(task);
                }
            }
        }, TAG);
        mRunning.put(task, thread);
        thread.start();
    }

    /** Stops the task, forgets it and deletes its file. */
    public synchronized void deleteDownloadTask(DownloadTask task) {
        mTasks.remove(task);
        mListeners.remove(task);
        Thread thread = mRunning.remove(task);
        if (thread != null) {
            thread.interrupt();
        }
        new File(task.getFilePath()).delete();
        save();
    }

    private void download(DownloadTask task) throws IOException {
        File file = new File(task.getFilePath());
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Bytes already on disk set the resume point; a missing file starts at 0.
        long start = file.isFile() ? file.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        int code = conn.getResponseCode();
        // A 416 reply with totalBytes equal to the file length means the file is already whole,
        // e.g. a total of 1000 with 1000 bytes on disk, so nothing is fetched.
        if (code == 416 && task.totalBytes == start) {
            conn.disconnect();
            return;
        }
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + task.getUrl());
        }
        if (code == HttpURLConnection.HTTP_OK) {
            // the server sends the whole file: start it again
            start = 0;
        }
        long length = conn.getContentLength();
        // A content length of -1 means unknown, so the total stays -1; for a 206 reply resuming at
        // 400 with 600 bytes left, the total becomes 1000.
        task.totalBytes = length < 0 ? -1 : start + length;
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        InputStream in = null;
        try {
            // Truncating to start drops any bytes past the resume point, or the whole old file
            // after a 200 reply.
            out.setLength(start);
            out.seek(start);
            task.downloadedBytes = start;
            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                // deleteDownloadTask interrupts the thread; the flag is checked between reads and
                // turns into a failure.
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, n);
                task.downloadedBytes += n;
            }
            // With a known total, a stream that ends early is an error, so the task is not marked
            // FINISHED with a partial file.
            if (task.totalBytes >= 0 && task.downloadedBytes < task.totalBytes) {
                throw new IOException("stream ended at " + task.downloadedBytes + " of " + task.totalBytes);
            }
            // With an unknown total, the byte count read becomes the total.
            task.totalBytes = task.downloadedBytes;
        } finally {
            out.close();
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }

    private void setState(DownloadTask task, DownloadState state) {
        task.state = state;
        save();
        DownloadTask.Listener listener = mListeners.get(task);
        if (listener != null) {
            listener.onStateChanged(task);
        }
    }

    private synchronized void save() {
        JSONArray array = new JSONArray();
        try {
            for (DownloadTask task : mTasks) {
                array.put(new JSONObject()
                        .put("url", task.getUrl())
                        .put("path", task.getFilePath())
                        .put("state", task.state.name())
                        .put("total", task.totalBytes));
            }
        } catch (Exception e) {
            Logging.e(TAG, "save", e);
        }
        // apply writes asynchronously; the JSON holds url, path, state and total but not the byte
        // count, which load rebuilds from the file.
        mPrefs.edit().putString(KEY_TASKS, array.toString()).apply();
    }

    private void load() {
        try {
            JSONArray array = new JSONArray(mPrefs.getString(KEY_TASKS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                DownloadTask task = new DownloadTask(o.getString("url"), o.getString("path"));
                task.state = DownloadState.valueOf(o.getString("state"));
                task.totalBytes = o.optLong("total", -1);
                File file = new File(task.getFilePath());
                task.downloadedBytes = file.isFile() ? file.length() : 0;
                mTasks.add(task);
            }
        } catch (Exception e) {
            // A malformed entry ends loading here; tasks added before it stay.
            Logging.e(TAG, "load", e);
        }
    }
}
