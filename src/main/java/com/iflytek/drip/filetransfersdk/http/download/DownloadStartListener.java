/*
 * Handles the response headers of the initial length-probe request: it cancels that request once a
 * length is known, passes the headers to the customer listener, prepares the temporary file name,
 * checks free space and the save directory, then hands the length to the owning request's
 * onContentLength, whose return value it returns.
 */
package com.iflytek.drip.filetransfersdk.http.download;

import android.util.Log;

import com.iflytek.drip.filetransfersdk.download.impl.DownloadInfo;
import com.iflytek.drip.filetransfersdk.http.common.ErrorCodes;
import com.iflytek.drip.filetransfersdk.http.volley.Response;
import com.iflytek.drip.filetransfersdk.http.volley.toolbox.NetworkRequest;
import com.iflytek.drip.filetransfersdk.util.log.Logging;
import com.iflytek.drip.filetransfersdk.util.system.StorageUtils;

import java.io.File;
import java.util.Map;

class DownloadStartListener implements Response.ResponseListener2 {

    final NetworkRequest httpRequest;

    final DownloadInfo downloadInfo;

    final Map headers;

    final DownloadRequestImpl request;

    DownloadStartListener(final DownloadRequestImpl request,
                          final NetworkRequest httpRequest,
                          final DownloadInfo downloadInfo, Map headers) {
        this.request = request;
        this.httpRequest = httpRequest;
        this.downloadInfo = downloadInfo;
        this.headers = headers;
    }

    @Override
    public int onStart(long contentLength, String contentType,
                       String contentDisposition, String fileName,
                       String filePath, String url, Map<String, String> responseHeaders) {
        Logging.d("HttpDownload", "网络文件总长度：" + contentLength);
        // With a positive length the probe request is cancelled here; a length of 0 or less leaves
        // it running.
        if (contentLength > 0) {
            httpRequest.cancel();
        }

        // Headers reach the customer listener before any cancel or storage check, so they are
        // reported even when the method then fails.
        if (request.customerListener != null) {
            request.customerListener.onResponse(responseHeaders);
        }
        // 已取消
        if (request.cancelled) {
            // Returns -2 instead of one of the ErrorCodes values.
            return -2;
        }
        if (request.saveDir == null) {
            return ErrorCodes.ERROR_FILE_PREPARE;
        }
        // Index 0 of the result holds the file name and index 1 the extension.
        String[] nameAndExtension = DownloadRequestImpl.buildFilePath(
                request.saveDir, request.originalName,
                url, contentDisposition, filePath, contentType, ".tmp");
        if (nameAndExtension == null) {
            return ErrorCodes.ERROR_FILE_PREPARE;
        }
        // A fileName already on the request is kept unchanged; only a newly built one gets the
        // .tmp suffix, e.g. "report" becomes "report.tmp".
        if (request.fileName == null) {
            request.fileName = nameAndExtension[0];
            if (request.fileName == null) {
                request.errorMessage = "file name is null";
                return ErrorCodes.ERROR_FILE_PREPARE;
            }
            request.fileName += ".tmp";
        }
        request.tempFilePath = request.fileName;
        request.extension = nameAndExtension[1];
        // Bytes already downloaded come from the stored info, so only the remainder has to fit on
        // storage.
        request.bytesRead = downloadInfo.getCurrentBytes();
        if (Logging.isDebugLogging()) {
            Logging.d("HttpDownload", "onStart, bytesRead : " + request.bytesRead + ", length : " + contentLength);
            Logging.d("HttpDownload", "onStart, filename : " + request.fileName + ", extension : " + request.extension);
        }

        // Space is measured on external storage, not on saveDir. Example: length 10,000,000 with
        // 4,000,000 read needs 6,000,000, so 5,000,000 free fails; a non-positive length makes the
        // remainder negative, so the check passes.
        long availableSpace = StorageUtils.getAvailableSpace(StorageUtils.getExternalStoragePath());
        long lefLength = contentLength - request.bytesRead;
        if (availableSpace < lefLength) {
            request.errorMessage = "availableSpace is " + availableSpace + ", while left size is " + lefLength;
            return ErrorCodes.ERROR_NOT_ENOUGH_SPACE;
        }
        File directory = new File(request.saveDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // 已取消
        if (request.cancelled) {
            // A cancel that arrives during file preparation still stops the start before
            // onContentLength runs.
            return -2;
        }

        return request.onContentLength(contentLength, contentType, contentDisposition, downloadInfo, headers);
    }

    /**
     * The probe's body bytes are not stored; only a debug line is written.
     */
    @Override
    public void onData(byte[] data, int dataLength) {
        Log.d("HttpDownload", "initContentLengthRequest(onData)");
    }

    @Override
    public boolean isAllowDataToBackBusiness() {
        return true;
    }
}
