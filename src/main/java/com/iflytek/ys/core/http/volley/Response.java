/*
 * Groups a request's three callback types: completion, failure with a VolleyError, and
 * chunk-by-chunk handling of the body.
 */
package com.iflytek.ys.core.http.volley;

/**
 * 请求回调的接口
 */
public class Response {

    /** 请求完成 */
    public interface Listener<T> {
        <R> void onResponse(R request, T response);
    }

    /** 请求失败 */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /**
     * 响应数据的逐段处理；返回 "000000" 表示继续，其他值为错误码，请求随之失败
     */
    public interface ResultListener {
        /**
         * @param length 内容总长度（断点续传时含已下载的偏移）
         */
        String onStart(long length, String contentType, String url, String contentLocation,
                       String contentDisposition, String hint);

        /**
         * data may be a reused buffer, so only its first size bytes count, and anything kept must
         * be copied before returning.
         */
        String onData(byte[] data, int size);

        /**
         * Called once a canceled request is noticed after its data loop; no error or completion
         * callback follows it.
         */
        void onCancel();
    }
}
