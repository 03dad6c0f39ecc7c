/*
 * Static factories for transfer tasks: a download task gets its id, type and callback through
 * DownloadRequestImpl's three-argument constructor, while an upload task receives only the id and
 * callback.
 */
package com.iflytek.drip.filetransfersdk.http.factory;

import com.iflytek.drip.filetransfersdk.http.common.CommonHttpRequest;
import com.iflytek.drip.filetransfersdk.http.common.HttpRequestCallback;
import com.iflytek.drip.filetransfersdk.http.download.DownloadRequestImpl;
import com.iflytek.drip.filetransfersdk.upload.HttpUploadImpl;

/**
 * 请求分类
 *
 */

public class HttpRequestFactory2 {

    public static CommonHttpRequest createDownloadTask(long id, int type, HttpRequestCallback requestCallback) {
        return new DownloadRequestImpl(id, type, requestCallback);
    }

    public static CommonHttpRequest createUploadTask(long id, int type, HttpRequestCallback requestCallback) {
        return new HttpUploadImpl(id, requestCallback);
    }
}
