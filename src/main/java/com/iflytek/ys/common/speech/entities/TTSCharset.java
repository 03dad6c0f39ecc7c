/*
 * Charset name constants for synthesis text, UTF-8 and GB2312.
 */
package com.iflytek.ys.common.speech.entities;

/**
 * 合成文本编码格式
 */
public class TTSCharset {

    public static final String UTF8 = "utf-8";

    public static final String GB2312 = "GB2312";

}
