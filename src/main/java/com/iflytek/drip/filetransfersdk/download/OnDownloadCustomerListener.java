package com.iflytek.drip.filetransfersdk.download;

import java.util.Map;

/** Gets the response headers of a download before its file is written. */
public interface OnDownloadCustomerListener {

    /**
     * Each header name maps to one value string.
     */
    void onResponse(Map<String, String> headers);
}
