/*
 * Configures MonitorUploadManager for speech-synthesis records keyed by a string, giving each key
 * its own log file and upload key. All helpers share the upload times kept in preferences. addInfo
 * and tryUpload only post messages, so the work runs on the helper's worker thread.
 */
package com.alnedex.hmreader.app.biz.log;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.PreferenceUtils;

class SynthesizeMonitorHelper extends MonitorUploadManager {

    private final String key;

    SynthesizeMonitorHelper(String key) {
        this.key = key;
        // the base constructor named the file before the key was set
        this.fileCache = new LogFile(IflyApplication.getApp().getFilesDir().getAbsolutePath() + getFileName());
    }

    @Override
    protected String getTag() {
        return "SynthesizeMonitorHelper";
    }

    @Override
    protected String getFileName() {
        return "/synthesize_monitor_" + this.key + ".log";
    }

    /**
     * With 2 memory items and a 2-line minimum, every second record is flushed to the file and an
     * upload of up to 500 lines is attempted.
     */
    @Override
    protected int getMinUploadLines() {
        return 2;
    }

    @Override
    protected int getUploadBatchSize() {
        return 500;
    }

    @Override
    protected int getMaxCacheLines() {
        return 2000;
    }

    @Override
    protected int getMaxMemoryItems() {
        return 2;
    }

    @Override
    protected void setLastUploadTime(long time) {
        // The preference keys do not include the key, so all helpers read and write the same last
        // and next upload times.
        PreferenceUtils.getInstance().putLong("synthesize_last_upload_request_monitor_time", time);
    }

    @Override
    protected void setNextUploadTime(long time) {
        PreferenceUtils.getInstance().putLong("synthesize_next_upload_request_monitor_time", time);
    }

    @Override
    protected long getLastUploadTime() {
        return PreferenceUtils.getInstance().getLong("synthesize_last_upload_request_monitor_time", -1);
    }

    @Override
    protected long getNextUploadTime() {
        return PreferenceUtils.getInstance().getLong("synthesize_next_upload_request_monitor_time", -1);
    }

    @Override
    protected String getKey() {
        return this.key;
    }

    /**
     * Null records are dropped before posting.
     */
    void addInfo(MonitorInfo info) {
        if (info != null) {
            postMessage(MSG_ADD_INFO, info);
        }
    }

    void tryUpload() {
        postMessage(MSG_TRY_UPLOAD, null);
    }


}
