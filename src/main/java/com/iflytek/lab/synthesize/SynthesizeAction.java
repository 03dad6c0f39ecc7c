/*
 * Lists the kinds of synthesis event an EventSynthesize can carry.
 */
package com.iflytek.lab.synthesize;

/**
 * 播报功能事件类型
 * 
 */
public enum SynthesizeAction {
	prepare, begin,
	complete, interrupt, pause, resume, finish, progress, initlocal,/* 初始化本地引擎 */
	audio_data_end, audio_get, prepared, play_start;
}
