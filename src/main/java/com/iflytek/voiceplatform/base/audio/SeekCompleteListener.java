/*
 * Reports a finished seek by posting MSG_SEEK_COMPLETE, which NoticeHandler turns into the
 * listener's onSeekComplete on the main thread; seeks begin in handleSeekTo.
 */
package com.iflytek.voiceplatform.base.audio;

import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.MSG_SEEK_COMPLETE;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.TAG;

import android.media.MediaPlayer;

import com.iflytek.ys.core.util.log.Logging;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
	final IflyMediaPlayer player;

	SeekCompleteListener(IflyMediaPlayer player) {
		this.player = player;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "onSeekComplete() mp = " + mp);
		}
		player.postNotice(MSG_SEEK_COMPLETE, 0);
	}
}
