/*
 * Abstract factory whose subclasses supply an audio decoder from newDecoder.
 */
package com.iflytek.streamplayer.player.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;

public abstract class BaseDecoderGenerator {

    public abstract BaseAudioDecoder newDecoder();

}
