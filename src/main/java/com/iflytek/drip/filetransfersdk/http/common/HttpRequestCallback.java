package com.iflytek.drip.filetransfersdk.http.common;

/** Handed to the request factory with each request; the requests report through their status listener. */
public interface HttpRequestCallback {
}
