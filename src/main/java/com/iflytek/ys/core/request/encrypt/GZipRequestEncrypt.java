/*
 * Uses gzip compression alone as the body encoding: encrypt compresses and decrypt decompresses.
 * No key is involved, so the time stamp is ignored. If decrypt gets null or empty input, it
 * returns null.
 */
package com.iflytek.ys.core.request.encrypt;

import com.iflytek.ys.core.util.file.ZipUtils;
import com.iflytek.ys.core.util.log.Logging;

/**
 * 压缩数据请求加密
 *
 */
public class GZipRequestEncrypt implements IRequestEncrypt {

    private static final String TAG = "GZipRequestEncrypt";


    /**
     * Left empty on purpose, because neither method builds a key.
     */
    @Override
    public void setTimeStamp(long timeStamp) {
    }

    @Override
    public byte[] encrypt(byte[] postData) throws Exception {
        // This passes straight through, so whatever ZipUtils.gZip returns for null or failing
        // input reaches the caller.
        return ZipUtils.gZip(postData);
    }

    @Override
    public byte[] decrypt(byte[] clearData) throws Exception {
        // on failure the input data is returned unchanged
        byte[] result = clearData;
        if (clearData != null && clearData.length > 0) {
            try {
                result = ZipUtils.unGZip(clearData);
            } catch (Exception e) {
                Logging.e(TAG, "decrypt failed", e);
            }
        } else {
            Logging.d(TAG, "decrypt()| data is null");
            result = null;
        }
        return result;
    }
}
