/*
 * Forwards a range request's network failure to the owning download request as an error code and
 * message.
 */
package com.iflytek.drip.filetransfersdk.http.download;

import com.iflytek.drip.filetransfersdk.http.common.ErrorCodes;
import com.iflytek.drip.filetransfersdk.http.volley.Response;
import com.iflytek.drip.filetransfersdk.http.volley.VolleyError;

class DownloadErrorListener implements Response.ErrorListener {

    final DownloadRequestImpl request;

    DownloadErrorListener(final DownloadRequestImpl request) {
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A null error still reaches the request, as ERROR_UNKNOWN with a fixed message.
        if (volleyError != null) {
            // The code is taken from the error object itself, so its value passes through
            // unchanged rather than being mapped to ERROR_UNKNOWN.
            request.onError(volleyError.getErrorCode(), volleyError.getMessage());
        } else {
            request.onError(ErrorCodes.ERROR_UNKNOWN, "Unknow error!");
        }
    }
}
