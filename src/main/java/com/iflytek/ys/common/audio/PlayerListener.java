/*
 * Player events from preparation to completion, plus errors by code, pause and resume, buffering
 * and seeks. onTimeTick carries the current position and the total duration.
 */
package com.iflytek.ys.common.audio;

/**
 * {@link IflyMediaPlayer} 的播放状态回调（在主线程回调）
 */
public interface PlayerListener {
	void onPrepareStart();

	void onPrepared();

	void onCompleted();

	void onError(int errorCode);

	void onStopped();

	void onPaused();

	void onResumed();

	void onBufferingStart();

	void onBufferingEnd();

	void onBufferingUpdate(int percent);

	void onSeekComplete();

	void onTimeTick(int position, int duration);
}
