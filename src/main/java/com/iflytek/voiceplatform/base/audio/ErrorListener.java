/*
 * Handles MediaPlayer errors by clearing the prepared and preparing flags, stopping the progress
 * timer, resetting the MediaPlayer and posting NOTICE_ERROR with the what code; NoticeHandler then
 * sets IDLE and calls onError.
 */
package com.iflytek.voiceplatform.base.audio;

import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_ERROR;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.TAG;

import android.media.MediaPlayer;

import com.iflytek.ys.core.util.log.Logging;

/**
 * 播放错误监听类，当播放过程中由于资源的异常或者其它情况导致播放错误时，会收到onError方法
 */
class ErrorListener implements MediaPlayer.OnErrorListener {
	final IflyMediaPlayer player;

	ErrorListener(IflyMediaPlayer player) {
		this.player = player;
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logging.d(TAG, "onError what = " + what);
		player.prepared = false;
		player.preparing = false;
		player.cancelTimeTicker();
		if (mp != null) {
			mp.reset();
		}
		
		player.postNotice(NOTICE_ERROR, what);
		// Returning true tells MediaPlayer the error is handled, so it does not also call the
		// completion listener.
		return true;
	}
}
