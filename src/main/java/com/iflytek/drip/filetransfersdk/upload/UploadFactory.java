/*
 * Static entry points that build upload objects: an UploadManagerImpl bound to the application
 * context, with or without request parameters, or a bare MultipartRequest.
 */
package com.iflytek.drip.filetransfersdk.upload;

import android.content.Context;

import com.iflytek.drip.filetransfersdk.notification.NotificationConfig;
import com.iflytek.drip.filetransfersdk.upload.multipart.MultipartRequest;

public final class UploadFactory {

    public static UploadManager createUploadManager(Context context, NotificationConfig notificationConfig) {
        // Delegates with null request parameters; only the application context reaches the
        // manager.
        return createUploadManager(context.getApplicationContext(),null,notificationConfig);
    }

    /**
     * @param uploadRequestParams  提供一些请求上传请求的一些基本参数
     */
    public static UploadManager createUploadManager(Context context, UploadRequestParams uploadRequestParams,
                                                    NotificationConfig notificationConfig) {
        return new UploadManagerImpl(context.getApplicationContext(),uploadRequestParams,notificationConfig);
    }

    /**
     * Despite sharing the overloads' name, returns a new MultipartRequest, not an UploadManager.
     */
    public static MultipartRequest createUploadManager(){
        return new MultipartRequest();
    }
}
