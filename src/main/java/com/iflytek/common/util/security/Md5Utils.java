/*
 * Hashes UTF-8 text with MD5 into a hex string, giving null for null input or any failure.
 */
package com.iflytek.common.util.security;

import java.security.MessageDigest;

public final class Md5Utils {

    private Md5Utils() {
    }

    public static String md5Encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two lowercase hex digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
