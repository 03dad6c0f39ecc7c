/*
 * Compresses and expands byte arrays in GZIP format, all in memory. Every method returns null for
 * null input and turns any IOException into a null result instead of throwing, so callers must
 * check for null. The string variant encodes the text as UTF-8 before compressing it.
 */
package com.iflytek.common.util.data;

import com.iflytek.common.util.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    public static byte[] gZip(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // finish() writes the GZIP trailer before the bytes are read out; without it the
            // result would be cut short and could not be expanded.
            gzip.finish();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(gzip);
        }
    }

    public static byte[] gZip(String text) {
        try {
            return text == null ? null : gZip(text.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    public static byte[] unGZip(byte[] data) {
        if (data == null) {
            return null;
        }
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads in 4096-byte chunks until end of stream, so output of any size is collected.
            while ((n = gzip.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(gzip);
        }
    }
}
