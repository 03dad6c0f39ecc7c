/*
 * Upload side of the shared HTTP task manager, whose listeners and observers receive
 * UploadObserverInfo. The two startUpload forms differ only in whether a Bundle of extra info is
 * passed with the task.
 */
package com.iflytek.drip.filetransfersdk.upload;

import android.os.Bundle;

import com.iflytek.drip.filetransfersdk.download.interfaces.HttpTaskManager;
import com.iflytek.drip.filetransfersdk.download.interfaces.OnTaskListener;

/** Uploads the file at specifiedPath to url, keyed by that path. */
public interface UploadManager extends HttpTaskManager<OnTaskListener<UploadObserverInfo>, UploadObserverInfo> {

    void startUpload(String url, String specifiedPath, String fileName, String mimeType,
                     Bundle extraInfo, int notificationVisibility);

    void startUpload(String url, String specifiedPath, String fileName, String mimeType,
                     int notificationVisibility);
}
