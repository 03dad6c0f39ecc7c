/*
 * Set to PLAY on start or resume, PAUSE on pause, and IDLE on stop, error or destroy.
 */
package com.iflytek.voiceplatform.base.audio;

/**
 * 播放器的状态，空闲，播放，暂停
 */
enum PlayerState {
	IDLE, PLAY, PAUSE;
}
