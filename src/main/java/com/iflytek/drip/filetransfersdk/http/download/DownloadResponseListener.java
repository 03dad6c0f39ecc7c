/*
 * Success listener for range requests whose callback has no body, so a finished response triggers
 * nothing through it.
 */
package com.iflytek.drip.filetransfersdk.http.download;

import com.iflytek.drip.filetransfersdk.http.volley.Response;

class DownloadResponseListener implements Response.ResponseSuccessListener<String> {

    final DownloadRequestImpl request;

    DownloadResponseListener(DownloadRequestImpl request) {
        this.request = request;
    }

    @Override
    public <CommonRequest> void onSuccess(
            CommonRequest url, String responseDesc) {
    }

}
