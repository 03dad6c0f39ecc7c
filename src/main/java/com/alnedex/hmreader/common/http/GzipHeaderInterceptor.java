/*
 * RequestManager2 registers this OkHttp interceptor as a network interceptor. It marks a response
 * as gzip-encoded when the request opted in through its custom-encode header and the server sent
 * no encoding. Every other response is returned untouched.
 */
package com.alnedex.hmreader.common.http;

import com.iflytek.lab.util.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 如果请求设置了custom-encode:gzip而响应没有Content-Encoding，则给响应补上Content-Encoding:gzip
 */
public class GzipHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Request request = chain.request();
            // The request goes out first, and only the finished response's headers are inspected
            // and possibly replaced.
            Response rsp = chain.proceed(request);
            String customEncode = request.header("custom-encode");
            String contentEncode = rsp.header("Content-Encoding");

            // A response that already names any Content-Encoding, even one other than gzip, is
            // left as is.
            if ("gzip".equals(customEncode) && StringUtils.isBlank(contentEncode)) {
                Response.Builder rspBuilder = rsp.newBuilder();
                rspBuilder.header("Content-Encoding", "gzip");
                rsp = rspBuilder.build();
            }
            return rsp;
        } catch (Throwable e) {
            // Every failure is rewrapped as an IOException, the one checked type intercept may
            // throw, and that includes an IOException from proceed.
            throw new IOException("GZipInterceptor error", e);
        }
    }
}
