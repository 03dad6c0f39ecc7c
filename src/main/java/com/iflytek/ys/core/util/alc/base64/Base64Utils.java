/*
 * Wraps android.util.Base64 with the NO_WRAP flag in both directions; a null argument returns null
 * instead of reaching the platform call.
 */
package com.iflytek.ys.core.util.alc.base64;

import android.util.Base64;

/**
 * Base64 编解码（无换行）
 */
public class Base64Utils {
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        return Base64.decode(str, Base64.NO_WRAP);
    }
}
