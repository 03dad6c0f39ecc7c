/*
 * Hands a stored Uri to MediaPlayer.setDataSource, which uses the context to resolve it; failures
 * surface as IOException.
 */
package com.iflytek.ys.common.audio.playable;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * 以 Uri（文件路径或网络地址）表示的音源
 */
public class UriPlayable implements Playable {
	private final Uri mUri;

	public UriPlayable(Uri uri) {
		mUri = uri;
	}

	@Override
	public void setDataSource(Context context, MediaPlayer player) throws IOException {
		player.setDataSource(context, mUri);
	}
}
