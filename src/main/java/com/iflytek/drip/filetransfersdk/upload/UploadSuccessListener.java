/*
 * Handles a successful block response under the class-wide HttpUploadImpl lock that
 * UploadErrorListener also uses. With a custom body listener, the response is judged by its
 * isSuccess; a rejection updates the sent-request bookkeeping and reports error 901817. On
 * success, the block index is added to the comma-separated alreadyUploadIndex list and the upload
 * count is raised. The block's UploadBlock is then posted to the uploader's handler.
 */
package com.iflytek.drip.filetransfersdk.upload;

import android.os.Message;
import android.text.TextUtils;

import com.iflytek.drip.filetransfersdk.http.volley.VolleyListeners;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

/**
 * 分块上传线程监听回调
 */
class UploadSuccessListener implements VolleyListeners.SuccessListener<String> {
    final HttpUploadImpl uploader;
    final int index;
    final HttpUploadImpl.UploadBlock result;

    UploadSuccessListener(HttpUploadImpl uploader, int index, HttpUploadImpl.UploadBlock uploadBlock) {
        this.uploader = uploader;
        this.index = index;
        this.result = uploadBlock;
    }

    @Override
    public <T> void onResponse(T request, String response) {
        synchronized (HttpUploadImpl.class) {
            if (this.uploader.postBodyCustomerListener != null) {
                if (this.uploader.postBodyCustomerListener.isSuccess(response, this.uploader.uploadInfo)) {
                    Message message = Message.obtain();
                    recordUploadedIndex();
                    message.obj = this.result;
                    this.uploader.uploadHandler.sendMessage(message);
                } else {
                    this.uploader.updateValueOfAlreadySendRequest(this.index);
                    this.uploader.onError(901817, "business failure operation!");
                }
            } else {
                // Without a custom listener, the index is appended here first; recordUploadedIndex
                // then appends only if isContainIndex reports it absent. For example, "0,2" with
                // index 3 becomes "0,2,3".
                if (TextUtils.isEmpty(this.uploader.uploadInfo.getAlreadyUploadIndex())) {
                    this.uploader.uploadInfo.setAlreadyUploadIndex(this.index + "");
                } else {
                    this.uploader.uploadInfo.setAlreadyUploadIndex(this.uploader.uploadInfo.getAlreadyUploadIndex() + "," + this.index);
                }
                // Only this branch removes the finished request from the uploader's requests
                // collection.
                this.uploader.requests.remove(request);

                Message message = Message.obtain();
                recordUploadedIndex();
                message.obj = this.result;
                this.uploader.uploadHandler.sendMessage(message);
            }
        }
    }

    /**
     * Adds the index to the list unless it is already present, raises the upload count, and
     * attaches the shared UploadInfo to the block.
     */
    private void recordUploadedIndex() {
        if (TextUtils.isEmpty(this.uploader.uploadInfo.getAlreadyUploadIndex())) {
            this.uploader.uploadInfo.setAlreadyUploadIndex(this.index + "");
        } else if (! this.uploader.isContainIndex(this.uploader.covertStringArr2IntArr(this.uploader.uploadInfo.getAlreadyUploadIndex()), this.index)) {
            this.uploader.uploadInfo.setAlreadyUploadIndex(this.uploader.uploadInfo.getAlreadyUploadIndex() + "," + this.index);
        }

        Logging.d("HttpUpload", "ThreadName: " + Thread.currentThread().getName() +
                " covertStringArr2IntArr: " + this.uploader.uploadInfo.getAlreadyUploadIndex());

        // The count rises on every call, even when the index was already listed.
        this.uploader.uploadInfo.setUploadNumber(this.uploader.uploadInfo.getUploadNumber() + 1);
        // Gives the handler the UploadInfo with the updated index list and count through the
        // posted block.
        this.result.uploadInfo = this.uploader.uploadInfo;
    }
}
