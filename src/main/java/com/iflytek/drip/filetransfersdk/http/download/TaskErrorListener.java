/*
 * Routes a failed network request to the download task's onError, passing the error's code and
 * message.
 */
package com.iflytek.drip.filetransfersdk.http.download;

import com.iflytek.drip.filetransfersdk.http.volley.VolleyError2;
import com.iflytek.drip.filetransfersdk.http.volley.VolleyListeners;

class TaskErrorListener implements VolleyListeners.ErrorListener {
    final DownloadRequestImpl task;

    TaskErrorListener(DownloadRequestImpl task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError2 error) {
        if (error != null) {
            task.onError(error.getErrorCode(), error.getMessage());
        } else {
            // A null error is reported as code -1.
            task.onError(-1, "Unknow error!");
        }
    }
}
