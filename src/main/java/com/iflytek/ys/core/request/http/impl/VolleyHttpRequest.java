/*
 * Adapts an HttpSimpleRequest from HttpRequestFactory to IHttpRequest, passing headers, id, sends
 * and cancel straight through. Setting a listener installs a bridge on the wrapped request that
 * forwards all four events (request end, result, error, response start) to the
 * IHttpResultListener, with this object as the source in place of the wrapped request. The
 * listener must be set before get or post for that request's events to reach it.
 */
package com.iflytek.ys.core.request.http.impl;

import com.iflytek.ys.core.http.factory.HttpRequestFactory;
import com.iflytek.ys.core.http.interfaces.HttpSimpleRequest;
import com.iflytek.ys.core.http.listener.OnHttpRequestListener;
import com.iflytek.ys.core.request.http.IHttpRequest;
import com.iflytek.ys.core.request.http.IHttpResultListener;

import java.util.Map;

/**
 * 使用volley的http请求。
 */
public class VolleyHttpRequest implements IHttpRequest {
    private static final String TAG = "VolleyHttpRequest";
    private HttpSimpleRequest mRequest;
    private IHttpResultListener mResultListener;
    private Map<String, String> mHeader;

    /**
     * 创建请求。
     *
     * @param method 请求方法。
     */
    public VolleyHttpRequest(int method) {
        // The factory's second argument is null, and the method value is handed on unchanged.
        this.mRequest = HttpRequestFactory.newSimpleRequestInstance(method, null);
    }

    @Override
    public void setOnHttpRequestListener(IHttpResultListener listener) {
        this.mResultListener = listener;
        // Each call installs a new bridge. The bridge reads mResultListener when an event fires,
        // so passing null later silences events without removing the bridge.
        mRequest.setOnHttpRequestListener(new OnHttpRequestListener() {

            @Override
            public void onRequestEnd(HttpSimpleRequest request) {
                if (mResultListener != null) {
                    mResultListener.onRequestEnd(VolleyHttpRequest.this);
                }
            }

            @Override
            public void onResult(byte[] result, HttpSimpleRequest request) {
                if (mResultListener != null) {
                    mResultListener.onResult(result, VolleyHttpRequest.this);
                }
            }

            @Override
            public void onError(String errorNo, String errorInfo, HttpSimpleRequest request) {
                if (mResultListener != null) {
                    mResultListener.onError(errorNo, errorInfo, VolleyHttpRequest.this);
                }
            }

            @Override
            public void onResponseStart(HttpSimpleRequest request) {
                if (mResultListener != null) {
                    mResultListener.onResponseStart(VolleyHttpRequest.this);
                }
            }
        });
    }

    @Override
    public void setHeaders(Map<String, String> header) {
        // The headers are stored here and also handed straight to the wrapped request, which sends
        // them.
        this.mHeader = header;
        mRequest.setHeaders(mHeader);
    }

    @Override
    public long getId() {
        // The id comes from the wrapped request, unlike the Drip variant, which always returns 0.
        return mRequest.getId();
    }

    @Override
    public void get(String url) {
        mRequest.get(url);
    }

    @Override
    public void post(String url, byte[] postData) {
        mRequest.post(url, postData);
    }

    @Override
    public void cancel() {
        mRequest.cancel();
    }
}
