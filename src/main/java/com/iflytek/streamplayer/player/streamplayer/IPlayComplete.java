/*
 * One callback for a listener to learn that playback ended naturally.
 */
package com.iflytek.streamplayer.player.streamplayer;

public interface IPlayComplete
{
	/**
	 * 播放自然结束
	 */
	void onPlayComplete();
}
