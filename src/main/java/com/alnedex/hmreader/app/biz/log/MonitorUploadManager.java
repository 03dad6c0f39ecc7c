/*
 * Buffers monitor records in memory, spills them to a per-subclass LogFile, and uploads the file's
 * oldest lines in batches through an Uploader, all on one HandlerThread. Subclasses post
 * MSG_ADD_INFO and MSG_TRY_UPLOAD. MessageHandler runs addInfo and flushToFile on the worker
 * thread, and addInfo calls tryUpload once the memory list reaches getMaxMemoryItems. Upload
 * results arrive through ResultCallback, which clears the uploading flag and posts a success,
 * failure or stop-today message, so file deletes and schedule changes also happen on the worker
 * thread.
 */
package com.alnedex.hmreader.app.biz.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.Logging;
import com.iflytek.ys.core.util.common.DateTimeUtils;
import com.alnedex.hmreader.app.biz.operation.OperationStatus;
import com.alnedex.hmreader.app.biz.upload.UpMonitorAdapter;
import com.alnedex.hmreader.app.biz.uploadapi.Uploader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

abstract class MonitorUploadManager {

    /**
     * ADD_INFO and TRY_UPLOAD are protected so subclasses can post them through postMessage. The
     * three result codes are sent only by ResultCallback.
     */
    protected static final int MSG_ADD_INFO = 0x01;
    protected static final int MSG_TRY_UPLOAD = 0x02;
    private static final int MSG_UPLOAD_SUCCESS = 0x03;
    private static final int MSG_UPLOAD_FAIL = 0x04;
    private static final int MSG_UPLOAD_STOP_TODAY = 0x05;

    /**
     * 内存Map，缓存当前监控信息
     */
    protected Map<Long, MonitorInfo> memoryCacheMap = new ConcurrentHashMap<>();
    /**
     * 内存列表，缓存当前监控信息
     */
    protected List<MonitorInfo> memoryCache = new ArrayList<>();
    /**
     * 日志文件，主要保存未上传的监控信息
     */
    protected LogFile fileCache;

    /**
     * Set when a batch is handed to the uploader and cleared when a result or error arrives. While
     * it is set, tryUpload returns at once, so only one batch is in flight.
     */
    private volatile boolean uploading = false;
    /**
     * 当前待上传的日志条数（待上传的日志是从日志文件文件中获取的，可能会很多，分批次上传，每次上传固定条数）
     */
    private volatile int pendingUploadCount;

    private Uploader uploader;
    private Context context;
    private Looper looper;
    private MessageHandler handler;

    /**
     * The handler must be built after looper is assigned, because MessageHandler passes
     * owner.looper to its super constructor. getTag and getFileName run here, before any subclass
     * field is assigned, so overrides that read subclass fields see default values.
     */
    MonitorUploadManager() {
        HandlerThread workThread = new HandlerThread(getTag());
        workThread.start();
        this.looper = workThread.getLooper();
        this.handler = new MessageHandler(this);
        this.context = IflyApplication.getApp();
        String path = context.getFilesDir().getAbsolutePath() + getFileName();
        this.fileCache = new LogFile(path);
        this.uploader = new UpMonitorAdapter(context);
        this.uploader.setCallback(new ResultCallback(this));
    }

    /**
     * 添加一条监控信息，先放入缓存，
     * 缓存达到指定条数再写入日志文件
     */
    private void addInfo(MonitorInfo info) {
        // Runs on the worker thread through MSG_ADD_INFO. memoryCache is a plain ArrayList, read
        // and changed here and in flushToFile, and both are called from the handler.
        if (memoryCache == null) {
            Logging.d(this.getTag(), "memory cache is null, so puzzled.");
            return;
        }
        try {
            // If toJsonString throws JSONException, the catch skips the add and the record is
            // dropped. DripMonitorInfo and MscMonitorInfo catch their own errors and return null
            // instead.
            Logging.d(this.getTag(), "new monitor info: " + info.toJsonString());
            memoryCache.add(info);
            Logging.d(this.getTag(), "new monitor info has added to memory cache. cache size: " + memoryCache.size());
            // With SynthesizeMonitorHelper's limit of 2, the second record triggers a flush of
            // both records to the file, followed by an upload attempt.
            if (memoryCache.size() >= getMaxMemoryItems()) {
                Logging.d(this.getTag(), "memory cache is full.");
                //缓存太多，先保存日志文件
                flushToFile();
                //尝试上传
                tryUpload();
            }
        } catch (JSONException e) {
            Logging.e(this.getTag(), "", e);
        }
    }

    /**
     * 尝试上传监控信息
     */
    private void tryUpload() {
        //相应条件校验
        if (isUploading()) {
            Logging.d(this.getTag(), "monitor info is uploading, ignore.");
            return;
        }

        int lineCount = fileCache.getLineCount();
        if (lineCount < getMinUploadLines()) {
            Logging.d(this.getTag(), "current lines is " + lineCount + ", not reach min upload line " + getMinUploadLines() + ", ignore.");
            return;
        }

        // A value of -1 means no stop-today limit is stored. After MSG_UPLOAD_STOP_TODAY the value
        // is the next midnight, so any call before that time returns here.
        long nextUploadTime = getNextUploadTime();
        long current = System.currentTimeMillis();
        if (nextUploadTime != -1 && current < nextUploadTime) {
            Logging.d(this.getTag(), DateTimeUtils.fmtDateToStr(current, "yyyy-MM-dd HH:mm:ss") + " not reach upload time "
                    + DateTimeUtils.fmtDateToStr(nextUploadTime, "yyyy-MM-dd HH:mm:ss") + ", ignore.");
            return;
        }

        long lastUploadTime = getLastUploadTime();
        if ((System.currentTimeMillis() - lastUploadTime) < 0L) {
            Logging.d(this.getTag(), "not reach upload period, ignore.");
            return;
        }
        Logging.d(this.getTag(), "everything is ready, upload now.");

        //从日志文件中读取日志信息，批量上传
        ArrayList<String> mds = fileCache.readLines(getUploadBatchSize());
        if (mds != null && mds.size() > 0 && this.uploader != null) {
            this.uploader.upload(getKey(), mds);
            setUploading(true);
            // The batch size is remembered so that MSG_UPLOAD_SUCCESS deletes exactly that many
            // head lines: if 500 lines were read, 500 are removed.
            setPendingUploadCount(mds.size());
        }
    }

    /**
     * Does nothing if the handler is missing. obj travels with the message and is checked by type
     * in handleMessage.
     */
    protected void postMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    /**
     * 将当前内存中未保存的监控信息立即存入本地文件、
     */
    private void flushToFile() {
        if (memoryCache == null || fileCache == null) {
            Logging.d(this.getTag(), "memory and file cahce is null, so puzzled.");
            return;
        }
        if (memoryCache.size() == 0) {
            Logging.d(this.getTag(), "memory cache is empty, ignore.");
            return;
        }

        Logging.d(this.getTag(), "saving memory cache to file.");
        //如果日志文件超过限制最大容量，那么删除一半
        if (fileCache.getLineCount() > getMaxCacheLines()) {
            fileCache.deleteLines(getMaxCacheLines() / 2);
            Logging.d(this.getTag(), "file cache is full, delete 1/2 old data.");
        }
        int count = 0;
        // Null entries are skipped. A record whose JSON is null is ignored by appendLine, yet it
        // is still counted and then cleared with the rest.
        for (MonitorInfo info : memoryCache) {
            if (info != null) {
                try {
                    fileCache.appendLine(info.toJsonString());
                } catch (JSONException e) {
                    Logging.e(this.getTag(), "", e);
                }
                count++;
            }
        }
        Logging.d(this.getTag(), "save memory cache to file done, " + count + " items appended, file cache size: " + fileCache.getLineCount());
        memoryCache.clear();
        Logging.d(this.getTag(), "memory cache cleared.");
    }

    /**
     * These accessors are reached from both the worker thread and ResultCallback, which may run on
     * another thread.
     */
    private synchronized int getPendingUploadCount() {
        return pendingUploadCount;
    }

    private synchronized void setPendingUploadCount(int count) {
        pendingUploadCount = count;
    }

    private synchronized boolean isUploading() {
        return uploading;
    }

    private synchronized void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * When the status is neither successful nor stop-today, only the uploading flag is cleared and
     * no message is posted. pendingUploadCount then keeps its value until the next batch
     * overwrites it.
     */
    private static class ResultCallback implements UpMonitorAdapter.Callback {
        private WeakReference<MonitorUploadManager> owner;

        ResultCallback(MonitorUploadManager owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onResult(OperationStatus info) {
            if (owner.get() != null) {
                Logging.d(owner.get().getTag(), "onResult");
                owner.get().setUploading(false);
                if (info.isSuccessful()) {
                    owner.get().handler.obtainMessage(MSG_UPLOAD_SUCCESS).sendToTarget();
                } else {
                    if (info.isStopToday()) {
                        owner.get().handler.obtainMessage(MSG_UPLOAD_STOP_TODAY).sendToTarget();
                    }
                }
            }
        }

        @Override
        public void onError(String error) {
            if (owner.get() != null) {
                Logging.d(owner.get().getTag(), "onError error = " + error);
                owner.get().setUploading(false);
                owner.get().handler.obtainMessage(MSG_UPLOAD_FAIL).sendToTarget();
            }
        }
    }

    /**
     * Holds the manager weakly, so a pending message does not keep it alive. Messages that arrive
     * after it is collected are ignored.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<MonitorUploadManager> owner;

        public MessageHandler(MonitorUploadManager owner) {
            super(owner.looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MonitorUploadManager monitor = owner.get();
            if (monitor != null) {
                switch (msg.what) {
                    case MSG_ADD_INFO:
                        if (msg.obj instanceof MonitorInfo) {
                            MonitorInfo info = (MonitorInfo) msg.obj;
                            Logging.d(monitor.getTag(), "new monitor info coming.");
                            monitor.addInfo(info);
                        }
                        break;
                    // Only flushes memory to the file. An upload is attempted from addInfo when
                    // the memory list fills.
                    case MSG_TRY_UPLOAD:
                        //执行刷缓存
                        monitor.flushToFile();
                        break;
                    case MSG_UPLOAD_SUCCESS:
                        Logging.d(monitor.getTag(), "upload monitor info success.");
                        //删除上传成功的日志
                        monitor.fileCache.deleteLines(monitor.getPendingUploadCount());
                        Logging.d(monitor.getTag(), "delete " + monitor.getPendingUploadCount() + " uploaded item from file cache.");
                        monitor.setLastUploadTime(System.currentTimeMillis());
                        monitor.setUploading(false);
                        monitor.setPendingUploadCount(0);
                        break;
                    case MSG_UPLOAD_FAIL:
                        Logging.d(monitor.getTag(), "upload monitor info fail.");
                        monitor.setUploading(false);
                        monitor.setPendingUploadCount(0);
                        break;
                    case MSG_UPLOAD_STOP_TODAY:
                        Logging.d(monitor.getTag(), "upload monitor info fail, stop upload today.");
                        //下次上传时间设为明天零点
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DATE, 1);
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH);
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        cal.clear();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        long time = cal.getTimeInMillis();
                        String date = DateTimeUtils.fmtDateToStr(time, "yyyy-MM-dd HH:mm:ss");
                        Logging.d(monitor.getTag(), "next upload time: " + date);
                        monitor.setNextUploadTime(time);
                        monitor.setUploading(false);
                        monitor.setPendingUploadCount(0);
                        break;
                }
            }
        }
    }

    protected abstract String getTag();

    /**
     * The name is appended directly to the files directory path, so it must begin with a
     * separator, as SynthesizeMonitorHelper's does.
     */
    protected abstract String getFileName();

    protected abstract int getMinUploadLines();

    protected abstract int getUploadBatchSize();

    protected abstract int getMaxCacheLines();

    protected abstract int getMaxMemoryItems();

    protected abstract void setLastUploadTime(long time);

    protected abstract void setNextUploadTime(long time);

    protected abstract long getLastUploadTime();

    protected abstract long getNextUploadTime();

    protected abstract String getKey();
}
