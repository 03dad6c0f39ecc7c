/*
 * Feeds a MediaPlayer from a Uri resolved through the given context. Sources are compared by that
 * Uri, so two instances with equal Uris are equal and hash alike.
 */
package com.iflytek.voiceplatform.base.audio.source;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * {@link Uri}数据源。
 */
public class UriDataSource implements PlayerDataSource {
	
	private Uri uri;
	
	/**
	 * 构造一个{@link Uri}数据源对象。
	 * @param uri 待播放数据
	 */
	public UriDataSource(Uri uri) {
		this.uri = uri;
	}

	@Override
	public String describe() {
		return this.uri != null ? this.uri.toString() : null;
	}

	@Override
	public void prepare(Context context, MediaPlayer player) throws IOException {
		player.setDataSource(context, this.uri);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof UriDataSource) {
			Uri other = ((UriDataSource) o).uri;
			if (this.uri == other)
				return true;
			// Two null Uris are already equal by the identity check above; a null and a non-null
			// Uri are unequal.
			return (uri != null && other != null) ? uri.equals(other) : false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return uri != null ? uri.hashCode() : 0;
	}
}
