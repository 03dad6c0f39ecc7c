/*
 * Computes MD5 digests of strings or file contents as upper-case hex, two characters per byte, so
 * a result is 32 characters long. Any failure, such as an unreadable file, gives null.
 */
package com.iflytek.lab.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as upper-case hex.
 */
public class MD5Util {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The byte is signed and >> keeps the sign, so the mask is needed. Byte 0xAB shifts to
            // 0xFA, masks to 0x0A and gives "A"; its low nibble gives "B".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /** Digest of the text's UTF-8 bytes; null for null. */
    public static String getMD5(CharSequence text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(text.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /** Digest of the file's content; null when it can't be read. */
    public static String getMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8 KB at a time, so the file is never held in memory whole. read returns -1 at
            // the end.
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            FileUtils.closeObj(in);
        }
    }
}
