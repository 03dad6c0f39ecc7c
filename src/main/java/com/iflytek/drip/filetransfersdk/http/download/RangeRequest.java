/*
 * First request of a download: it asks for the whole file from offset 0 without compression and
 * keeps the task and the caller's headers. Header order matters: Range is set first so a caller
 * header with the same name replaces it, while Accept-Encoding is set last so identity wins,
 * keeping the received length equal to the file's length.
 */
package com.iflytek.drip.filetransfersdk.http.download;

import com.iflytek.drip.filetransfersdk.http.volley.VolleyListeners;
import com.iflytek.drip.filetransfersdk.http.volley.toolbox.NetworkRequest;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class RangeRequest extends NetworkRequest {
    final DownloadRequestImpl task;
    final Map extraHeaders;

    RangeRequest(DownloadRequestImpl task, String url, VolleyListeners.ResponseListener
            responseListener, VolleyListeners.ErrorListener errorListener, Map extraHeaders) {
        super(url, responseListener, errorListener);
        this.task = task;
        this.extraHeaders = extraHeaders;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Range", "bytes=0-");

        if (extraHeaders != null) {
            for (Map.Entry entry : (Set<Map.Entry>) extraHeaders.entrySet()) {
                map.put((String) entry.getKey(), (String) entry.getValue());
                Logging.d(DownloadRequestImpl.TAG, "logic header: " + entry.getKey() + " = " + entry.getValue());
            }
        }

        map.put("Accept-Encoding", "identity");
        return map;
    }

    @Override
    public String getBodyContentType() {
        return "binary/octet-stream";
    }

    @Override
    public long getOffset() {
        // Fixed at 0, matching the bytes=0- range.
        return 0L;
    }

    @Override
    public boolean isCanceled() {
        return super.isCanceled();
    }
}
