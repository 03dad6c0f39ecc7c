/*
 * Callbacks fired with an audio item at its start and end, plus one without an item.
 */
package com.iflytek.streamplayer.player.streamplayer;

public interface IPlayAudioItemListener
{
	void onBeginPlayAudioItem(DataItem audioItem);
	void onEndPlayAudioItem(DataItem audioItem);
	void onPlayAudioItemOver();
}
