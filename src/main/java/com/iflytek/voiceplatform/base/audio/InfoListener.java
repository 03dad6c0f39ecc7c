/*
 * Turns MediaPlayer info events into notices: buffering start and end become
 * NOTICE_BUFFERING_START and NOTICE_BUFFERING_END, which the listener receives on the main thread.
 */
package com.iflytek.voiceplatform.base.audio;

import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_BUFFERING_END;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_BUFFERING_START;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.TAG;

import android.media.MediaPlayer;

import com.iflytek.ys.core.util.log.Logging;

class InfoListener implements MediaPlayer.OnInfoListener {
	final IflyMediaPlayer player;

	InfoListener(IflyMediaPlayer player) {
		this.player = player;
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Logging.d(TAG, "onInfo() what = " + what + ", extra = " + extra);
		boolean retVal = true;
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "onInfo() buffering start");
			}
			player.postNotice(NOTICE_BUFFERING_START, 0);
			break;

		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "onInfo() buffering end");
			}
			player.postNotice(NOTICE_BUFFERING_END, 0);
				break;

		default:
			// Every other info code returns false, telling MediaPlayer this listener did not
			// handle it; only the two buffering codes return true.
			retVal = false;
			break;
		}
		return retVal;
	}

}
