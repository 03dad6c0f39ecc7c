/*
 * Response listener that discards the response, used for DownloadRequestImpl's first whole-file
 * request; it only stores the task it belongs to.
 */
package com.iflytek.drip.filetransfersdk.http.download;

import com.iflytek.drip.filetransfersdk.http.volley.VolleyListeners;

class EmptyResponseListener implements VolleyListeners.ResponseListener<String> {
    final DownloadRequestImpl task;

    EmptyResponseListener(DownloadRequestImpl task) {
        this.task = task;
    }

    @Override
    public <T> void onResponse(T request, String response) {

    }
}
