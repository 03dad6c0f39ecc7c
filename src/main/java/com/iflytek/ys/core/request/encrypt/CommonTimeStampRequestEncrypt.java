/*
 * Uses the same gzip-then-BitUtils scheme as CommonRequestEncrypt. The difference is that the key
 * starts with the time stamp's plain decimal digits instead of a formatted date. setTimeStamp must
 * come before encrypt or decrypt. A null or empty decrypt input gives null, and a failed decrypt
 * is logged.
 */
package com.iflytek.ys.core.request.encrypt;

import com.iflytek.ys.core.util.alc.BitUtils;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.file.ZipUtils;
import com.iflytek.ys.core.util.log.Logging;

/**
 * 压缩加密数据请求加密，key = 时间戳 + 数据长度
 *
 */
public class CommonTimeStampRequestEncrypt implements IRequestEncrypt {

    private static final String TAG = "CommonTimeStampRequestEncrypt";
    private static final String REQUEST_CHARSET = "utf-8";

    private String mTimeStamp;

    @Override
    public void setTimeStamp(long timeStamp) {
        // Example: setTimeStamp(1500) stores "1500". With 42 gzip bytes, encrypt's key text
        // becomes "150042".
        mTimeStamp = String.valueOf(timeStamp);
    }

    @Override
    public byte[] encrypt(final byte[] postData) throws Exception {
        final byte[] gzipData = ZipUtils.gZip(postData);
        if (gzipData == null) {
            return null;
        }
        return BitUtils.encrypt(gzipData,
                StringUtils.getBytes(mTimeStamp + gzipData.length, REQUEST_CHARSET));
    }

    @Override
    public byte[] decrypt(byte[] clearData) throws Exception {
        // on failure the input data is returned unchanged
        byte[] result = clearData;
        if (clearData != null && clearData.length > 0) {
            // The key text is built from the stamp and the received byte count, as in encrypt, and
            // is turned into bytes here with the platform default charset.
            String key = mTimeStamp + clearData.length;
            try {
                result = ZipUtils.unGZip(BitUtils.encrypt(clearData, key
                        .getBytes()));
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
