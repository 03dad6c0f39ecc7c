package com.iflytek.voiceplatform.base.audio.source;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放器数据源抽象。
 */
public interface PlayerDataSource {

	/**
	 * 描述当前播放源。
	 */
	public String describe();
	
	/**
	 * 为播放器设置数据源。
	 */
	public void prepare(Context context, MediaPlayer player) throws IOException;
	
}
