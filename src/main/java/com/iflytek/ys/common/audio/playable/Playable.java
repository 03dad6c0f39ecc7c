/*
 * Lets each audio source set itself as a MediaPlayer's data source, so callers handle Uri and
 * descriptor sources the same way.
 */
package com.iflytek.ys.common.audio.playable;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 可播放的音源：把自己设为 MediaPlayer 的数据源
 */
public interface Playable {
	void setDataSource(Context context, MediaPlayer player) throws IOException;
}
