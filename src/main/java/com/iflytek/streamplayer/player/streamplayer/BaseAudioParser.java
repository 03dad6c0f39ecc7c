package com.iflytek.streamplayer.player.streamplayer;

/**
 * 音频格式信息提取器
 *
 */
public abstract class BaseAudioParser {

	/**
	 * a parse interface
	 * @param audioData
	 * @return
	 */
	public abstract AudioParam parseAudioData(byte[] audioData);
	
	/**
	 * 是否是从解码器得到
	 * @return
	 */
	public boolean isParseAudioDataFromDecoder() {
	    return false;
	}
	
	/**
	 * 解析音频时间长度(单位ms)
	 * @param audioParam
	 * @param fileSize 当前下载或解析文件总大小
	 * @return
	 */
	public abstract int parsePlayDuration(AudioParam audioParam, long fileSize);

}
