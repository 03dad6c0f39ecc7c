/*
 * Handles a failed block request. Under the class-wide HttpUploadImpl lock, it first updates the
 * uploader's sent-request bookkeeping for the block index. It then reports the error's code and
 * message, or -1 with a fixed message when the error is null.
 */
package com.iflytek.drip.filetransfersdk.upload;

import com.iflytek.drip.filetransfersdk.http.volley.VolleyError2;
import com.iflytek.drip.filetransfersdk.http.volley.VolleyListeners;

/**
 * 分块上传线程错误监听回调
 */
class UploadErrorListener implements VolleyListeners.ErrorListener {
    final HttpUploadImpl uploader;
    final int index;

    UploadErrorListener(HttpUploadImpl uploader, int index) {
        this.uploader = uploader;
        this.index = index;
    }

    @Override
    public void onErrorResponse(VolleyError2 error) {
        // UploadSuccessListener takes the same lock, so success and failure handling for blocks
        // never interleave.
        synchronized (HttpUploadImpl.class) {
            this.uploader.updateValueOfAlreadySendRequest(this.index);
            if (error != null)
                this.uploader.onError(error.getErrorCode(), error.getMessage());
            else {
                this.uploader.onError(-1, "Unknow error!");
            }
        }
    }
}
