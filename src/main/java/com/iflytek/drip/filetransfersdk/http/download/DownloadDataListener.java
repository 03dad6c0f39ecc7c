/*
 * Receives the body of one range request and writes it into the download's shared file at the
 * block's own position, advancing the block's progress and reporting each chunk to the owning
 * request; write failures reach the request as ERROR_UNKNOWN with the exception message.
 */
package com.iflytek.drip.filetransfersdk.http.download;

import com.iflytek.drip.filetransfersdk.http.common.ErrorCodes;
import com.iflytek.drip.filetransfersdk.http.volley.Response;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

import java.util.Map;

class DownloadDataListener implements Response.ResponseListener2 {

    final DownloadBlock blockInfo;

    final DownloadRequestImpl request;

    DownloadDataListener(final DownloadRequestImpl request,
                         final DownloadBlock blockInfo) {
        this.request = request;
        this.blockInfo = blockInfo;
    }

    @Override
    public int onStart(long contentLength, String contentType,
                       String contentDisposition, String fileName,
                       String filePath, String url, Map<String, String> headers) {
        Logging.d("HttpDownload", "threadName: " + Thread.currentThread().getName()
                + ", blockIndex: " + blockInfo.getBlockIndex() + ", startPos: " + blockInfo.getStartPos()
                + ", endPos: " + blockInfo.getEndPos() + ", currentPos: " + blockInfo.getCurrentPos()
                + ", contentLength: " + contentLength);
        return 0;
    }

    @Override
    public void onData(byte[] data, int dataLength) {
        // The lock is on the class, not the instance, so writes from every block of every download
        // are serialized; seek and write must stay together because the blocks share one file
        // handle and its position.
        synchronized (DownloadRequestImpl.class) {
            try {
                request.file.seek(blockInfo.getStartPos() + blockInfo.getCurrentPos());
                request.file.write(data, 0, dataLength);
                // A zero-length chunk is still passed to write but leaves the block's position and
                // the request untouched.
                if (dataLength > 0) {
                    blockInfo.setCurrentPos(blockInfo.getCurrentPos() + dataLength);
                    request.onBlockRead(blockInfo, data, dataLength);
                }
            } catch (Exception e) {
                request.onError(ErrorCodes.ERROR_UNKNOWN, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isAllowDataToBackBusiness() {
        return true;
    }

}
