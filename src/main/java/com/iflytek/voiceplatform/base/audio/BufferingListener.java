/*
 * Forwards the MediaPlayer's buffering percentage to the owning IflyMediaPlayer, which posts it as
 * MSG_BUFFERING_UPDATE to the main-thread NoticeHandler, so the listener's onBufferingUpdate runs
 * on the main thread.
 */
package com.iflytek.voiceplatform.base.audio;

import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.MSG_BUFFERING_UPDATE;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.TAG;

import android.media.MediaPlayer;

import com.iflytek.ys.core.util.log.Logging;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final IflyMediaPlayer player;

	BufferingListener(IflyMediaPlayer player) {
		this.player = player;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "onBufferingUpdate() percent = " + percent);
		}
		player.postNotice(MSG_BUFFERING_UPDATE, percent);
	}
}
