/*
 * Integer audio format ids: 0 means unknown, and 1 to 4 are built in. Ids up to 100 are reserved,
 * so a third-party codec's first id is 101.
 */
package com.iflytek.streamplayer.player.streamplayer;

public class SPAudioFormat
{
	/**
	 *  最大内部预定义音频格式ID，预留这些ID给播放器框架内置使用
	 *  第三方音频编码器的ID值从MAX_BUILT_IN_FORMAT_ID+1开始计算
	 */
	public static final int MAX_BUILT_IN_FORMAT_ID = 100;
	
	/**
	 * 未知音频格式
	 */
	public static final int FORMAT_UNKNOWN = 0;
	
	/**
	 * MP3音频格式
	 */
	public static final int FORMAT_MP3 = 1;
	
	/**
	 * AAC FDK音频格式
	 */
	public static final int FORMAT_AAC_FDK = 2;
	
	/**
	 * AAC FAAD音频格式
	 */
	public static final int FORMAT_AAC_FAAD = 3;
	
	/**
	 * 扩展m4a格式
	 */
	public static final int FORMAT_M4A = 4;
	
}
