/*
 * Builds the HTTP request for one block of a chunked upload. It holds the block index and its
 * UploadBlock, and asks the shared HttpUploadImpl for that range's body bytes when the request is
 * sent. Its headers come from the uploader's current UploadInfo and its optional custom-header
 * listener.
 */
package com.iflytek.drip.filetransfersdk.upload;

import com.iflytek.drip.filetransfersdk.http.volley.AuthFailureError;
import com.iflytek.drip.filetransfersdk.http.volley.VolleyListeners;
import com.iflytek.drip.filetransfersdk.http.volley.toolbox.NetworkRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 分块上传请求
 */
class RangeUploadRequest extends NetworkRequest {
    final HttpUploadImpl uploader;
    final int index;
    final HttpUploadImpl.UploadBlock result;

    RangeUploadRequest(HttpUploadImpl uploader, int method, String url, VolleyListeners.SuccessListener<String> listener, VolleyListeners.ErrorListener errorListener, int index, HttpUploadImpl.UploadBlock uploadBlock) {
        super(method, url, listener, errorListener);
        this.uploader = uploader;
        this.index = index;
        this.result = uploadBlock;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        // If-Match carries the saved ETag only when some bytes are already uploaded and an ETag
        // exists, so a fresh upload sends no precondition header.
        if ((this.uploader.uploadInfo.getCurrentBytes() > 0L) && (this.uploader.uploadInfo.getETag() != null)) {
            headers.put("If-Match", this.uploader.uploadInfo.getETag());
        }
        headers.put("Accept-Encoding", "identity");
        // A non-null map from the custom listener replaces the default headers entirely; a null
        // return keeps the defaults built above.
        if (this.uploader.postBodyCustomerListener != null) {
            HashMap<String, String> customHeaders = this.uploader.postBodyCustomerListener.appendCustomHeader(headers, this.uploader.uploadInfo);
            if (customHeaders != null) {
                return customHeaders;
            }
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "binary/octet-stream";
    }

    @Override
    public byte[] getBody(Map<String, String> params)
            throws AuthFailureError {
        // The body is read at send time, for this block's index, passing the request params
        // through to the uploader.
        return this.uploader.readFileContentByRange(this.index, this.uploader.uploadInfo, this.result, params);
    }
}
