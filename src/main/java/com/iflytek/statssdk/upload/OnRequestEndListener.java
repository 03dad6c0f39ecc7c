package com.iflytek.statssdk.upload;

import com.iflytek.statssdk.entity.InterfaceMonitorLog;

/** Gets the result of a stats request (null when it could not be sent) and its monitor record. */
public interface OnRequestEndListener {

    /**
     * The listener must check result for null before reading success or data.
     */
    void onResponse(UploadResult result, InterfaceMonitorLog monitorLog);
}
