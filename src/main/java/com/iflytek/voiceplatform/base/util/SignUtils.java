/*
 * Computes request signatures as lowercase MD5 digests over the secret, the timestamp, and either
 * the body's digest or its length.
 */
package com.iflytek.voiceplatform.base.util;

import com.iflytek.ys.core.util.alc.MD5Utils;

public class SignUtils {

    public static String sign(String appSecret, long timestamp, byte[] body) {
        // Either null input yields an empty signature instead of an exception.
        if (appSecret == null || body == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("");
        sb.append(appSecret).append(timestamp).append(MD5Utils.md5Hex(body).toLowerCase());
        return MD5Utils.md5Encode(sb.toString()).toLowerCase();
    }

    public static String signWithLength(String appSecret, long timestamp, byte[] body) {
        if (appSecret == null || body == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("");
        // Example: secret "s", timestamp 1000 and a 12-byte body hash the text "s100012".
        sb.append(appSecret).append(timestamp).append(body.length);
        return MD5Utils.md5Encode(sb.toString()).toLowerCase();
    }
}
