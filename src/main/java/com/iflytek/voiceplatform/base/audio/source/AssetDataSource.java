/*
 * Feeds a MediaPlayer from an asset file descriptor. It passes the file, start offset and length
 * so that only that slice of the file is played. describe gives the descriptor's string form, or
 * null when no descriptor was given.
 */
package com.iflytek.voiceplatform.base.audio.source;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * {@link AssetFileDescriptor}数据源。
 */
public class AssetDataSource implements PlayerDataSource {
	
	private AssetFileDescriptor fileDescriptor;
	
	/**
	 * 构造一个{@link AssetFileDescriptor}数据源对象。
	 * @param fileDescriptor 待播放数据
	 */
	public AssetDataSource(AssetFileDescriptor fileDescriptor) {
		this.fileDescriptor = fileDescriptor;
	}
	
	@Override
	public String describe() {
		return this.fileDescriptor != null ? this.fileDescriptor.toString() : null;
	}

	@Override
	public void prepare(Context context, MediaPlayer player) throws IOException {
		player.setDataSource(this.fileDescriptor.getFileDescriptor(), this.fileDescriptor.getStartOffset(), this.fileDescriptor.getLength());
	}

}
