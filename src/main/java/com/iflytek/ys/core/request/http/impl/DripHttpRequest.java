/*
 * Sends GET and POST requests through a DripLiteHttp client and reports the response bytes or the
 * failure to one IHttpResultListener. Callers set the listener and headers before calling get or
 * post, because both read the current fields when the request is built. One shared
 * ByteArrayCallback handles every request this object sends and passes this object back as the
 * source. Only onResult and onError are forwarded; no start or end events are raised here.
 */
package com.iflytek.ys.core.request.http.impl;

import com.iflytek.drip.driphttpsdk.DripLiteHttp;
import com.iflytek.drip.driphttpsdk.Exception.SDKException;
import com.iflytek.drip.driphttpsdk.callback.ByteArrayCallback;
import com.iflytek.drip.driphttpsdk.interfaces.ICallback;
import com.iflytek.drip.driphttpsdk.request.body.ByteArrayBody;
import com.iflytek.drip.driphttpsdk.response.Response;
import com.iflytek.ys.core.request.http.IHttpRequest;
import com.iflytek.ys.core.request.http.IHttpResultListener;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.util.Map;

/**
 * Drip 发送http消息实现类.
 */

public class DripHttpRequest implements IHttpRequest {
    private static final String TAG = "DripHttpRequest";

    private DripLiteHttp mRequest;
    private IHttpResultListener mResultListener;
    private Map<String, String> mHeader;

    public DripHttpRequest() {
        // Connect and read timeouts are both 5000, in the client's time unit. The client is built
        // once in the constructor and reused by every get and post.
        this.mRequest = new DripLiteHttp.Builder().connectTimeout(5000).readTimeout(5000).build();
    }

    @Override
    public void setOnHttpRequestListener(IHttpResultListener listener) {
        this.mResultListener = listener;
    }

    @Override
    public void setHeaders(Map<String, String> header) {
        this.mHeader = header;
    }

    @Override
    public long getId() {
        // Always returns 0, so every instance reports the same id and callers cannot tell these
        // requests apart by it.
        return 0;
    }

    @Override
    public void get(String url) {
        this.mRequest.get().url(url).headers(this.mHeader).build().execute(mByteCallBack);
    }

    @Override
    public void post(String url, byte[] postData) {
        ByteArrayBody body = new ByteArrayBody(postData);
        body.setContentType(getContentType());

        this.mRequest.post().url(url).headers(this.mHeader).body(body).build().execute(mByteCallBack);
    }

    /**
     * Returns the caller's Content-Type header value. It falls back to application/octet-stream
     * when no headers were set or that value is null or empty.
     */
    private String getContentType() {
        if (mHeader == null) {
            return "application/octet-stream";
        }
        String contentType = mHeader.get("Content-Type");
        return StringUtils.isEmpty(contentType) ? "application/octet-stream" : contentType;
    }

    @Override
    public void cancel() {
    }

    /**
     * Shared by get and post. The listener is read when the callback fires, so a listener replaced
     * or cleared between sending and completion changes who is told.
     */
    private ICallback mByteCallBack = new ByteArrayCallback() {
        @Override
        public void onSuccess(byte[] result, Response<byte[]> response) {
            Logging.d(TAG, "onSuccess()| result= " + result);
            if (mResultListener != null) {
                mResultListener.onResult(result, DripHttpRequest.this);
            }
        }

        @Override
        public void onFailure(SDKException error) {
            // Joins the SDK error's type, message and response message into one text. The status
            // code is sent separately, as the error number string.
            String errorMsg = " errorType:" + error.errorType + " ;errorMessage:" + error.errorMessage + " ;responseMessage:" + error.responseMessage;
            Logging.d(TAG, "onFailure()| statusCode= " + error.statusCode + errorMsg);
            if (mResultListener != null) {
                mResultListener.onError(String.valueOf(error.statusCode), errorMsg, DripHttpRequest.this);
            }
        }
    };
}
