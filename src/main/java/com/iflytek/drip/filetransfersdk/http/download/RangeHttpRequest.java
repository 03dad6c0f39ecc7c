/*
 * Range request for one block of a multi-part download: it asks for the bytes from the block's
 * current position to its inclusive end, adds If-Match when an ETag is known, and reports itself
 * cancelled whenever the owning download is.
 */
package com.iflytek.drip.filetransfersdk.http.download;

import com.iflytek.drip.filetransfersdk.download.impl.DownloadInfo;
import com.iflytek.drip.filetransfersdk.http.volley.Response;
import com.iflytek.drip.filetransfersdk.http.volley.toolbox.HttpDataRequest;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class RangeHttpRequest extends HttpDataRequest {

    final Map headers;

    final DownloadInfo downloadInfo;

    final DownloadBlock blockInfo;

    final DownloadRequestImpl request;

    RangeHttpRequest(final DownloadRequestImpl request, String httpUrl,
                     Response.ResponseSuccessListener listener, Response.ErrorListener errListener,
                     final DownloadInfo downloadInfo, final DownloadBlock blockInfo, Map headers) {

        super(httpUrl, listener, errListener);
        this.request = request;
        this.downloadInfo = downloadInfo;
        this.blockInfo = blockInfo;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        /*
        注意Range是从零开始的，Range: [startPos+currentPos, endPos]
         */
        Map<String, String> customHeaders = new HashMap<String, String>();
        if (downloadInfo.getETag() != null) {
            customHeaders.put("If-Match", downloadInfo.getETag());
        }
        // Example: startPos 0, endPos 999 and currentPos 300 give "bytes=300-999", so headers
        // built after some progress skip the bytes already written.
        String range = "bytes=" + (blockInfo.getStartPos() + blockInfo.getCurrentPos()) + "-"
                + blockInfo.getEndPos();
        Logging.d("HttpDownload", "threadName: " + Thread.currentThread().getName()
                + ", blockIndex: " + blockInfo.getBlockIndex() + ", startPos: " + blockInfo.getStartPos()
                + ", endPos: " + blockInfo.getEndPos() + ", currentPos: " + blockInfo.getCurrentPos() + ", Range: " + range);
        customHeaders.put("Range", range);

        // Caller headers are copied after If-Match and Range, so a caller entry with the same key
        // replaces them; Accept-Encoding is written last and cannot be overridden, keeping the
        // received bytes equal to the file's bytes so the range offsets stay valid.
        if (headers != null) {
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) headers.entrySet()) {
                customHeaders.put(entry.getKey(), entry.getValue());
                Logging.d("HttpDownload", "logic header: " + entry.getKey() + " = " + entry.getValue());
            }
        }
        // 请求不压缩的原始内容
        customHeaders.put("Accept-Encoding", "identity");

        return customHeaders;
    }

    /**
     * Reads the download's shared cancelled flag, so every block's request sees the same cancel.
     */
    @Override
    public boolean isCanceled() {
        return request.cancelled;
    }

    @Override
    public String getBodyContentType() {
        return "binary/octet-stream";
    }

    @Override
    public long getOffset() {
        return 0;
    }
}
