package com.iflytek.streamplayer.player.streamplayer;

/**
 * Receives the media format string that a data source reports.
 */
public interface OnAudioFormatListener
{
	/**
	 * 返回媒体格式
	 * 
	 * @param format
	 *            服务器上传的媒体格式
	 */
	void onAudioFormat(String format);
}
