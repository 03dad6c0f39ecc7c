/*
 * A CallTracer built per request with its URL and uuid. onStart stamps the start time, onResponse
 * marks success only for a non-null result, and onFailure clears it. onFinish extracts the URL
 * path via UuidInterceptor.extractPath and returns early when the path is blank.
 */
package com.alnedex.hmreader.common.http;

import com.iflytek.lab.net.CallTracer;
import com.iflytek.lab.util.StringUtils;

public class RequestTracer implements CallTracer {

    private long startTime;
    private String url;
    private String uuid;
    private boolean succeeded = false;

    public RequestTracer(String url, String uuid) {
        this.url = url;
        this.uuid = uuid;
    }

    @Override
    public void onStart() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onResponse(Object result) {
        // A successful reply whose data node is missing or null still counts as not succeeded.
        succeeded = result != null;
    }

    @Override
    public void onFailure() {
        succeeded = false;
    }

    @Override
    public void onFinish() {
        String path = UuidInterceptor.extractPath(url);
        if (StringUtils.isBlank(path)) return;
    }
}
