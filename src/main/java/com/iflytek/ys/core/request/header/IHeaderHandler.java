/*
 * Builds the HTTP header map for a request from its command, time stamp, encrypted body and
 * request object.
 */
package com.iflytek.ys.core.request.header;

import com.iflytek.ys.core.request.http.IHttpRequest;

import java.util.Map;

/**
 * Http request headers 处理
 */
public interface IHeaderHandler {

    public Map<String, String> generateHeader(final String cmd,
                                              final long timeStamp, final byte[] encryptData, IHttpRequest request);
}
