package com.iflytek.drip.filetransfersdk.upload;

import java.util.HashMap;
import java.util.Map;

/** Lets the app shape the chunk requests of an upload and judge their responses. */
public interface OnPostBodyCustomerListener {

    void onStart(UploadInfo uploadInfo, int index);

    HashMap<String, String> appendCustomHeader(HashMap<String, String> headers, UploadInfo uploadInfo);

    /**
     * The bytes returned are what gets sent for chunk index.
     */
    byte[] bodyCustom(byte[] buffer, UploadInfo uploadInfo, int index, Map<String, String> headers);

    /**
     * Judges the response body text of a chunk.
     */
    boolean isSuccess(String response, UploadInfo uploadInfo);

    void onResponse(UploadInfo uploadInfo, Map<String, String> headers);

    void onFinish(UploadInfo uploadInfo);
}
