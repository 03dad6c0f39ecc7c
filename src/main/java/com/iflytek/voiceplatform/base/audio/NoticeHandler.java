/*
 * Delivers each notice posted by IflyMediaPlayer.postNotice to the AudioPlayerListener on the main
 * thread, with one switch case per code. Notices come from the media thread, MediaPlayer callbacks
 * and the input checks in the public methods; each case checks for a null listener, so notices are
 * dropped when none is set. Only NOTICE_ERROR changes player state, setting IDLE so pause, resume
 * and seekTo ignore the failed track from then on.
 */
package com.iflytek.voiceplatform.base.audio;

import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.MSG_BUFFERING_UPDATE;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.MSG_PREPARE_START;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.MSG_SEEK_COMPLETE;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_BUFFERING_END;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_BUFFERING_START;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_COMPLETE;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_ERROR;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_PAUSE;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_PREPARE;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_RESUME;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.NOTICE_STOP;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.TAG;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.ys.core.util.log.Logging;

/**
 * 播放状态监听，通过不同的播放状态回调监听对应的播放信息
 * 该handler为更新到主线程的handler，所有Handler中携带的内容均可以直接刷新到主线程进行UI内容的修改
 */
class NoticeHandler extends Handler {
	final IflyMediaPlayer player;

	/**
	 * 该构造函数为NoticeHandler的初始化方法，创建主线程的handler句柄
	 * 
	 * @param player 播放器对象，用于获取回调监听
	 */
	public NoticeHandler(IflyMediaPlayer player) {
		// Looper.getMainLooper makes every callback run on the main thread, whatever thread posted
		// the notice.
		super(Looper.getMainLooper());
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// For NOTICE_ERROR this is msg.arg1: the MediaPlayer what code, or 32769 or 32770 from
		// IflyMediaPlayer's own checks.
		int arg;
		switch (msg.what) {
		case NOTICE_PREPARE:
			Logging.d(TAG, "NOTICE_PREPARE");
			if (player.listener != null) {
				player.listener.onPrepared();
			}
			break;

		case NOTICE_COMPLETE:
			Logging.d(TAG, "NOTICE_COMPLETE");
			if (player.listener != null) {
				player.listener.onCompleted();
			}
			break;

		case NOTICE_ERROR:
			arg = msg.arg1;
			Logging.d(TAG, "NOTICE_ERROR errorCode = " + arg);
			// IDLE is set here on the main thread, after the error has crossed the queue and just
			// before onError runs.
			player.setState(PlayerState.IDLE);
			if (player.listener != null) {
				player.listener.onError(arg);
			}
			break;

		case NOTICE_STOP:
			Logging.d(TAG, "NOTICE_STOP");
			if (player.listener != null) {
				player.listener.onStopped();;
			}
			break;

		case NOTICE_PAUSE:
			Logging.d(TAG, "NOTICE_PAUSE");
			if (player.listener != null) {
				player.listener.onPaused();
			}
			break;

		case NOTICE_RESUME:
			Logging.d(TAG, "NOTICE_RESUME");
			if (player.listener != null) {
				player.listener.onResumed();
			}
			break;

		case NOTICE_BUFFERING_START:
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "NOTICE_BUFFERING_START");
			}
			if (player.listener != null) {
				player.listener.onBufferingStart();
			}
			break;

		case NOTICE_BUFFERING_END:
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "NOTICE_BUFFERING_END");
			}
			if (player.listener != null) {
				player.listener.onBufferingEnd();
			}
			break;

		// arg1 holds the buffered percentage as given by BufferingListener.
		case MSG_BUFFERING_UPDATE:
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "NOTICE_BUFFERING_UPDATE");
			}
			if (player.listener != null) {
				player.listener.onBufferingUpdate(msg.arg1);
			}
			break;

		case MSG_SEEK_COMPLETE:
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "NOTICE_SEEK_COMPLETE");
			}
			if (player.listener != null) {
				player.listener.onSeekComplete();
			}
			break;

		// Posted by handlePlay after prepareAsync and before the media thread can handle
		// onPrepared, so onPrepareStart reaches the listener before onPrepared for that track.
		case MSG_PREPARE_START:
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "NOTICE_PREPARE_START");
			}
			if (player.listener != null) {
				player.listener.onPrepareStart();
			}
			break;

		default:
			break;
		}
	}
}
