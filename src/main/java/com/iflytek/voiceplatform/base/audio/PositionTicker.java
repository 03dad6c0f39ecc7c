/*
 * Runs on the Timer thread once per period, reads the current position and duration under the
 * player's lock, and posts a PositionNotifier to the UI handler.
 */
package com.iflytek.voiceplatform.base.audio;

import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.TAG;

import com.iflytek.ys.core.thread.TaskRunner;
import com.iflytek.ys.core.util.log.Logging;

import java.util.TimerTask;

/**
 * 时间获取器，通过定时器的方式获取播放过程中的时间进度
 * 该类继承于TimerTask类，是Timer中的执行方法
 * 调用后会在主线程中通过PositionNotifier回调监听的onPosition(int position, int duration)方法
 */
class PositionTicker extends TimerTask {
	final IflyMediaPlayer player;

	/**
	 * 构造函数，把IflyMediaPlayer播放对象传递进来
	 * @param player  IflyMediaPlayer播放对象引用
	 */
	PositionTicker(IflyMediaPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		synchronized (player.lock) {
			// A paused, stopped or idle player produces no sample, although the timer keeps firing
			// until it is cancelled.
			if (player.getState() != PlayerState.PLAY) {
				return;
			}

			try {
				int position;
				int duration;
				position = player.getMediaPlayer().getCurrentPosition();
				// getMediaDuration returns 0 until the track is prepared; it takes lock again,
				// which Java allows on the same thread.
				duration = player.getMediaDuration();
				TaskRunner.getUIHandler().post(new PositionNotifier(this, position, duration));
			} catch (Exception e) {
				// Exceptions are caught so that one failed read does not kill the Timer thread and
				// stop later ticks.
				Logging.d(TAG, "run() timer task execution fail", e);
			}
		}
	}
}
