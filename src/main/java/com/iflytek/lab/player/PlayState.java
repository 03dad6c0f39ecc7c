package com.iflytek.lab.player;

/**
 * 音频播放状态类型
 * 
 */
public  interface  PlayState{
	/**
	 * 播放状态没初始化时的状态
	 */
	public static final int STATE_UNINIT = 0;
	/**
	 * 播放停止
	 */
	public static final int STATE_STOPPED = 1;
	/**
	 * 播放完成
	 */
	public static final int STATE_PLAY_COMPLETE = 2;
	/**
	 * 播放器正在准备
	 */
	public static final int STATE_PREPARE = 3;
	/**
	 * 播放开始
	 */
	public static final int STATE_PLAYING = 4;
	/**
	 * 暂停播放
	 */
	public static final int STATE_PAUSED = 5;
}
