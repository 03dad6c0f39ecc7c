/*
 * Starts playback as soon as MediaPlayer finishes preparing: marks the player prepared, calls
 * handlePlayImpl to start and begin progress ticks, then posts NOTICE_PREPARE.
 */
package com.iflytek.voiceplatform.base.audio;

import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_PREPARE;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.TAG;

import android.media.MediaPlayer;

import com.iflytek.ys.core.util.log.Logging;

/**
 * 播放的准备工作类，MediaPlayer在进行播放之前都需要调用prepare并接受onPrepared方法通知
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
	final IflyMediaPlayer player;

	PreparedListener(IflyMediaPlayer player) {
		this.player = player;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logging.d(TAG, "onPrepared mp = " + mp);
		// prepared is set before starting, so getMediaDuration, called by the first immediate
		// tick, returns the real duration.
		player.prepared= true;
		player.handlePlayImpl(player.getMediaPlayer());
		player.postNotice(NOTICE_PREPARE, 0);
	}
}
