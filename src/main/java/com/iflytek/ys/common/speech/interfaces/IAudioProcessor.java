/*
 * Hook that takes a block of audio bytes and returns the processed bytes.
 */
package com.iflytek.ys.common.speech.interfaces;

public interface IAudioProcessor {

    byte[] process(byte[] audio);

}
