package com.iflytek.lab.util;

import a.a.b.b_2;
import a.a.b.c_2;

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
        c_2 encoder = new c_2();
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        try {
            inStream = new BufferedInputStream(new FileInputStream(inFileName));
            outStream = new BufferedOutputStream(new FileOutputStream(outFileName));
            // Encoder settings must match what the paired decoder can read from the 5-byte
            // properties header written next.
            encoder.h(2);
            encoder.i(8388608);
            encoder.j(128);
            encoder.k(1);
            encoder.c(3, 0, 2);
            encoder.a(false);
            // Write encoder properties
            encoder.b(outStream);
            // available() is used as the file size, so the stored length is whatever the stream
            // reports for this file.
            long fileSize = inStream.available();
            // Write uncompressed stream size
            for (int i = 0; i < 8; i++) {
                outStream.write((int)(fileSize >>> (8 * i)) & 0xFF);
            }
            encoder.a(inStream, outStream, -1, -1, null);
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
        b_2 decoder = new b_2();
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        boolean flag = false;
        try {
            inStream = new BufferedInputStream(new FileInputStream(inFileName));
            outStream = new BufferedOutputStream(new FileOutputStream(outFileName));
            byte[] bs = new byte[5];
            // Read encoder properties
            if (inStream.read(bs, 0, 5) != 5) {
                return false;
            }
            // Decode stream properties
            if (!decoder.a(bs)) {
                return false;
            }
            // Read uncompressed stream size
            long outSize = 0;
            for (int i = 0; i < 8; i++) {
                final int value = inStream.read();
                if (value < 0) {
                    return false;
                }
                // Rebuilds the little-endian size; the long cast keeps shifts of 32 and above from
                // wrapping as int shifts would.
                outSize |= (long)value << (8 * i);
            }
            // Write decoded stream
            flag = decoder.a(inStream, outStream, outSize);
            return flag;
        } catch (Exception ex) {
            Logging.e(TAG, "decode7z error", ex);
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
