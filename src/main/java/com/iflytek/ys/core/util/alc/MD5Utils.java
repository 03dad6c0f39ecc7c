/*
 * Computes MD5 over bytes, UTF-8 text or a file's contents and renders the 16-byte digest as 32
 * lowercase hex characters through StringUtils; null input gives null.
 */
package com.iflytek.ys.core.util.alc;

import com.iflytek.ys.core.util.common.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为十六进制串
 */
public class MD5Utils {

    public static String md5Hex(byte[] data) {
        if (data == null) {
            return null;
        }
        MessageDigest md = newDigest();
        return StringUtils.bytesToHexString(md.digest(data));
    }

    public static String md5Encode(String str) {
        if (str == null) {
            return null;
        }
        return md5Hex(StringUtils.getBytes(str, "utf-8"));
    }

    /**
     * @return 文件内容的 MD5，文件不可读时为 null
     */
    public static String md5EncodeFile(File file) {
        // A missing file or a directory gives null.
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest md = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8 KB chunks, so a large file is never held in memory whole.
            while ((len = in.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
            return StringUtils.bytesToHexString(md.digest());
        } catch (IOException e) {
            // A read failure also gives null, so callers cannot tell an unreadable file from an
            // absent one.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * A fresh digest on each call, because MessageDigest instances hold state and are not
     * thread-safe.
     */
    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
