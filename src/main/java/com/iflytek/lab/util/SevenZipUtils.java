/*
 * Compresses a file into the LZMA SDK's single-stream layout and decompresses it back: the 5-byte
 * properties header written by the encoder, the uncompressed size as 8 little-endian bytes, then
 * the compressed data. Both methods open buffered file streams, report success as a boolean
 * instead of throwing, and close both streams in finally whatever the outcome; decode7z expects
 * exactly the layout encode7z produces.
 */
package com.iflytek.lab.util;

import lzma.sdk.lzma.Decoder;
import lzma.sdk.lzma.Encoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SevenZipUtils {

    private static final String TAG = "SevenZipUtils";

    /**
     * 用 7z 压缩算法压缩文件
     */
    public static boolean encode7z(String inFileName, String outFileName) {
        Encoder encoder = new Encoder();
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        try {
            inStream = new BufferedInputStream(new FileInputStream(inFileName));
            outStream = new BufferedOutputStream(new FileOutputStream(outFileName));
            encoder.setAlgorithm(2);
            // 8388608 is 2^23, an 8 MiB dictionary; the lc=3, lp=0, pb=2 call below sets the
            // literal-context, literal-position and position bits.
            encoder.setDictionarySize(8388608);
            encoder.setNumFastBytes(128);
            encoder.setMatchFinder(Encoder.EMatchFinderTypeBT4);
            encoder.setLcLpPb(3, 0, 2);
            // No end marker is written, so the decoder depends on the stored size to know where
            // the data stops.
            encoder.setEndMarkerMode(false);
            // Write encoder properties
            encoder.writeCoderProperties(outStream);
            // The size comes from available() on the unread stream and is written lowest byte
            // first: 258 (0x102) becomes 02 01 followed by six zero bytes.
            long fileSize = inStream.available();
            // Write uncompressed stream size
            for (int i = 0; i < 8; i++) {
                outStream.write((int)(fileSize >>> (8 * i)) & 0xFF);
            }
            // -1 for both sizes lets the encoder read until the end of the input; no progress
            // callback is given.
            encoder.code(inStream, outStream, -1, -1, null);
            // Flushed here, as a failure on close is ignored and must not report success.
            outStream.flush();
            return true;
        } catch (Exception ignored) {
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception ignored) {}
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception ignored) {}
            }
        }
        return false;
    }

    /**
     * 用 7z 解码算法解码文件
     */
    public static boolean decode7z(String inFileName, String outFileName) {
        Decoder decoder = new Decoder();
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        boolean flag = false;
        try {
            inStream = new BufferedInputStream(new FileInputStream(inFileName));
            // The output file is created or truncated before the header is checked, so an early
            // false return can leave an empty file behind.
            outStream = new BufferedOutputStream(new FileOutputStream(outFileName));
            byte[] bs = new byte[5];
            // Read encoder properties
            if (inStream.read(bs, 0, 5) != 5) {
                return false;
            }
            // Decode stream properties
            if (!decoder.setDecoderProperties(bs)) {
                return false;
            }
            // Read uncompressed stream size
            long outSize = 0;
            for (int i = 0; i < 8; i++) {
                final int value = inStream.read();
                if (value < 0) {
                    return false;
                }
                // Rebuilds the size in the same lowest-byte-first order encode7z wrote; a short
                // read returns false.
                outSize |= (long)value << (8 * i);
            }
            // Write decoded stream
            flag = decoder.code(inStream, outStream, outSize);
            // Flushed here, as a failure on close is ignored and must not report success.
            outStream.flush();
            return flag;
        } catch (Exception ex) {
            Logging.e(TAG, "decode7z error", ex);
            flag = false;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception ignored) {}
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return flag;
    }

}
