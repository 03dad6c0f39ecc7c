/*
 * Encrypts and decrypts chapter text with DESUtil under its DES_KEY, so text written with encrypt
 * can be read back only through decrypt. Any exception is passed to ExceptionHandler and turned
 * into null, which callers must check.
 */
package com.alnedex.hmreader.common.util;

import com.iflytek.lab.util.DESUtil;

/**
 * Chapter text is stored encrypted on the device; a failure gives null.
 */
public class ContentEncryptor {

    public static String encrypt(String content) {
        try {
            return DESUtil.encryption(content, DESUtil.DES_KEY);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return null;
        }
    }

    public static String decrypt(String text) {
        try {
            return DESUtil.decryption(text, DESUtil.DES_KEY);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return null;
        }
    }
}
