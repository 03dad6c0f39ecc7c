/*
 * OkHttp interceptor that reads each request's custom.uuid header and URL path, forwards the
 * request unchanged and returns the server's response. extractPath is also used by RequestTracer.
 */
package com.alnedex.hmreader.common.http;

import android.net.Uri;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求uuid拦截器
 */
public class UuidInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        long start = System.currentTimeMillis();
        try {
            Request historyRequest = chain.request();
            String uuid = historyRequest.header("custom.uuid");
            String path = extractPath(historyRequest.url().toString());

            Response response = chain.proceed(historyRequest);
            return response;
        } catch (Throwable e) {
            if (e != null && "Canceled".equals(e.getMessage())) {

            }
            // IOExceptions are rethrown unchanged, keeping OkHttp's network-failure path for them,
            // a cancelled call included.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            // Any other failure is rethrown wrapped as an IllegalStateException.
            throw new IllegalStateException("请求接口出错", e);
        }
    }

    public static String extractPath(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return path;
    }

}
