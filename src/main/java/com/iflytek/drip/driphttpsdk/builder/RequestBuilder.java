/*
 * Holds the settings shared by every request builder, and each setter returns the concrete builder
 * type so calls can be chained. Subclasses turn the collected fields into a Request in build.
 */
package com.iflytek.drip.driphttpsdk.builder;

import com.iflytek.drip.driphttpsdk.DripLiteHttp;
import com.iflytek.drip.driphttpsdk.core.DefaultRetryPolicy;
import com.iflytek.drip.driphttpsdk.interfaces.OnGlobalExceptionListener;
import com.iflytek.drip.driphttpsdk.interfaces.RetryPolicy;
import com.iflytek.drip.driphttpsdk.request.Request;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * T is the concrete subclass. Setters cast this to T, which is unchecked and only correct when a
 * subclass names itself as T.
 */
public abstract class RequestBuilder<T extends RequestBuilder> {

    protected String url;

    protected Map<String, String> params;

    protected Map<String, String> headers;

    protected String tag;

    /**
     * Default policy built with 1. HttpTask consults it only after TIMEOUT errors.
     */
    protected RetryPolicy retryPolicy = new DefaultRetryPolicy(1);

    /**
     * Held weakly, so the builder and the resulting request do not keep the listener alive. Once
     * the listener has been collected, HttpTask falls back to the callback's onFailure.
     */
    protected WeakReference<OnGlobalExceptionListener> onGlobalExceptionListener;

    public static final int DEFAULT_TIMEOUT_MS = 5000;
    /**
     * 请求方法
     */
    protected Request.RequestMethod method;
    /**
     * 请求协议（HTTP/HTTPS）
     */
    protected Request.Protocol protocol = Request.Protocol.HTTP;
    /**
     * 上下文参数，主要是SSLSocketFactory、HostnameVerifier、超时等信息
     */
    protected DripLiteHttp dripLiteHttp;

    public RequestBuilder(DripLiteHttp dripLiteHttp, Request.RequestMethod method) {
        this.dripLiteHttp = dripLiteHttp;
        this.method = method;
    }

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(String tag) {
        this.tag = tag;
        return (T) this;
    }

    public T retryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return (T) this;
    }

    public T globalExceptionListener(final OnGlobalExceptionListener listener) {
        this.onGlobalExceptionListener = new WeakReference<OnGlobalExceptionListener>(listener);
        return (T) this;
    }

    public abstract Request build();

    /**
     * Replaces any headers added earlier through addHeader.
     */
    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    /**
     * Lazily creates an insertion-ordered map, and a repeated key replaces the earlier value here.
     * HttpConnections later adds each entry with addRequestProperty.
     */
    public T addHeader(String key, String val) {
        if (this.headers == null) {
            this.headers = new LinkedHashMap<>();
        }
        this.headers.put(key, val);
        return (T) this;
    }

    /**
     * Defaults to HTTP. Only HTTPS makes HttpConnections apply the configured SSL socket factory
     * and hostname verifier.
     */
    public T protocol(Request.Protocol protocol) {
        this.protocol = protocol;
        return (T) this;
    }
}
