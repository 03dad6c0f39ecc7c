/*
 * Exception carrying a string error code alongside its message, read back with getErrorCode; HTTP
 * failures put the status there.
 */
package com.iflytek.ys.core.http.volley;

/**
 * 请求失败，带错误码
 */
public class VolleyError extends Exception {
    private final String mErrorCode;

    public VolleyError(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
