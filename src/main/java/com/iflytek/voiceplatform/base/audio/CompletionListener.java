/*
 * Reacts to the end of playback by stopping the progress timer and posting NOTICE_COMPLETE, which
 * NoticeHandler turns into onCompleted on the main thread.
 */
package com.iflytek.voiceplatform.base.audio;

import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_COMPLETE;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.TAG;

import android.media.MediaPlayer;

import com.iflytek.ys.core.util.log.Logging;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	final IflyMediaPlayer player;

	CompletionListener(IflyMediaPlayer player) {
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logging.d(TAG, "onCompletion");
		player.cancelTimeTicker();

		// IDLE is set by stop, destroy and error handling, so a completion that follows those is
		// not reported.
		if (player.getState() != PlayerState.IDLE) {
			player.postNotice(NOTICE_COMPLETE, 0);
		}
	}
}
