/*
 * Runs on the HandlerThread created by initMediaThread and turns each command code into the
 * matching handle* call, so MediaPlayer setup, stop, pause, resume, seek and release all happen on
 * that one thread in the order the public methods sent them. Unknown codes are ignored.
 */
package com.iflytek.voiceplatform.base.audio;

import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.MSG_DESTROY;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.MSG_PAUSE;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.MSG_RESUME;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.MSG_SEEK_TO;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.MSG_START;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.MSG_STOP;
import static com.iflytek.voiceplatform.base.audio.IflyMediaPlayer.TAG;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.voiceplatform.base.audio.source.PlayerDataSource;
import com.iflytek.ys.core.util.log.Logging;

/**
 * 媒体handler，主要实现播放类型的消息转发和传递，保证播放行为的实现
 */
class MediaHandler extends Handler {
	final IflyMediaPlayer player;

	/**
	 * 创建handler对象的时候需要将播放主体和Looper对象进行分别传递保证后续方法的正常使用
	 * @param player IflyMediaPlayer播放主类对象 用于后续播放函数中音频状态的反馈和结果传递的实现
	 * @param looper Looper 消息循环对象，用于保证handler在该Looper指向的线程下创建，保证对该Looper所在线程的消息提供转发服务
	 */
	public MediaHandler(IflyMediaPlayer player, Looper looper) {
		// super(looper) binds message handling to the media thread instead of the thread that
		// creates the handler.
		super(looper);
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_START:
			Logging.d(TAG, "MSG_START");
			// msg.obj is always a non-null PlayerDataSource, since play rejects null before
			// sending.
			player.handlePlay((PlayerDataSource) msg.obj);

			break;

		case MSG_STOP:
			Logging.d(TAG, "MSG_STOP");
			player.handleStop();
			break;

		case MSG_PAUSE:
			Logging.d(TAG, "MSG_PAUSE");
			player.handlePause();
			break;

		case MSG_RESUME:
			Logging.d(TAG, "MSG_RESUME");
			player.handleResume();
			break;

		// After MSG_DESTROY quits the looper, no further message reaches this handler.
		case MSG_DESTROY:
			Logging.d(TAG, "MSG_DESTROY");
			player.handleDestroy();
			break;
		case MSG_SEEK_TO:
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "MSG_SEEK_TO");
			}
			// msg.arg1 holds the seek offset in milliseconds, as sent by seekTo.
			player.handleSeekTo(msg.arg1);
		default:
			break;
		}
	}
}
