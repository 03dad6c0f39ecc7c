/*
 * Declares the upload entry point MonitorUploadManager uses, with results reported through an
 * UpMonitorAdapter.Callback.
 */
package com.alnedex.hmreader.app.biz.uploadapi;

import com.alnedex.hmreader.app.biz.upload.UpMonitorAdapter;

import java.util.List;

public interface Uploader {
    void setCallback(UpMonitorAdapter.Callback callback);
    void upload(String key, List<String> mds);
}
