package com.iflytek.codec;

/**
 * Thrown when the MP3 decoder can't be created.
 */
public class MP3DecoderException extends RuntimeException {

    /**
     * Unchecked, so callers creating the decoder aren't forced to catch it.
     */
    public MP3DecoderException(String message) {
        super(message);
    }
}
