/*
 * Creates a new FaadAdtsDecoderWrapper on every call; the format factory uses it for the aac
 * entry, codec id 3.
 */
package com.iflytek.streamplayer.player.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;
import com.iflytek.codec.FaadAdtsDecoderWrapper;

public class FaadAdtsDecoderGenerator extends BaseDecoderGenerator {

    @Override
    public BaseAudioDecoder newDecoder() {
        return new FaadAdtsDecoderWrapper();
    }
}
