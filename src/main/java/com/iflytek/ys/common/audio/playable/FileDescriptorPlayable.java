/*
 * Feeds a MediaPlayer a region of a file described by an AssetFileDescriptor, such as an asset or
 * a raw resource.
 */
package com.iflytek.ys.common.audio.playable;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 以资源文件描述符（assets、raw）表示的音源
 */
public class FileDescriptorPlayable implements Playable {
	private final AssetFileDescriptor mFd;

	public FileDescriptorPlayable(AssetFileDescriptor fd) {
		mFd = fd;
	}

	@Override
	public void setDataSource(Context context, MediaPlayer player) throws IOException {
		// Passing the start offset and length makes the player read only this asset's bytes rather
		// than the whole file behind the descriptor; the context is not used.
		player.setDataSource(mFd.getFileDescriptor(), mFd.getStartOffset(), mFd.getLength());
	}
}
