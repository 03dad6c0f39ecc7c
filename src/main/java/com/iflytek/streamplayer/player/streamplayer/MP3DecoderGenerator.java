/*
 * Decoder generator that returns a new MP3PullDecoderWrapper from each newDecoder call, so no
 * decoder instance is shared.
 */
package com.iflytek.streamplayer.player.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;
import com.iflytek.codec.MP3PullDecoderWrapper;

public class MP3DecoderGenerator extends BaseDecoderGenerator
{
	public static final boolean USE_PULL_DECODER = true;

	@Override
	public BaseAudioDecoder newDecoder()
	{
		return new MP3PullDecoderWrapper();
	}
}
