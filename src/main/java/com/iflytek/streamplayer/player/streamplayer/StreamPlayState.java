/*
 * Integer player states, numbered from 0 (uninitialized) through preparing, playing and paused to
 * 4 (buffering).
 */
package com.iflytek.streamplayer.player.streamplayer;

public interface StreamPlayState
{
	/**
	 * 未初始化
	 */
	int MPS_UNINIT = 0;

	/**
	 * 准备中
	 */
	int MPS_PREPARE = 1;

	/**
	 * 播放中
	 */
	int MPS_PLAYING = 2;

	/**
	 * 暂停中
	 */
	int MPS_PAUSE = 3;
	
	/**
	 * 缓冲等待
	 */
	int MPS_BUFFERING = 4;
}
