/*
 * Plays one audio source at a time through an Android MediaPlayer that runs on its own thread.
 * Public calls post MSG_* commands to a CommandHandler on a HandlerThread that play creates on
 * first use, and the handle* methods run there under lock. MediaPlayer callbacks and those methods
 * post NOTICE_* messages to a NoticeHandler on the main looper, which calls the PlayerListener.
 * The PlayState and the player reference go through synchronized accessors because the media
 * thread, the main thread and the ticker Timer all use them. Playback runs reset, set source,
 * prepareAsync, then onPrepared starts the player and a Timer that reports the position.
 */
package com.iflytek.ys.common.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.ys.common.audio.playable.FileDescriptorPlayable;
import com.iflytek.ys.common.audio.playable.Playable;
import com.iflytek.ys.common.audio.playable.UriPlayable;
import com.iflytek.ys.core.thread.TaskRunner;
import com.iflytek.ys.core.util.log.Logging;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 媒体播放器，支持普通的音频播放。
 * <p>
 * </p>
 * 支持的媒体资源类型包括：
 * <li>Asset资源</li>
 * <li>Raw资源</li>
 * <li>本地音频资源</li>
 * <li>在线url</li>
 */
public final class IflyMediaPlayer {
	private static final String TAG = "IflyMediaPlayerV2";

	/**
	 * Command codes, handled one at a time in sending order by CommandHandler on the media thread.
	 */
	private static final int MSG_START = 1;
	private static final int MSG_STOP = 2;
	private static final int MSG_PAUSE = 3;
	private static final int MSG_RESUME = 4;
	private static final int MSG_DESTROY = 5;
	private static final int MSG_SEEK_TO = 6;

	/**
	 * Notice codes, handled by NoticeHandler on the main thread; arg1 carries an error code or a
	 * buffering percent where one applies.
	 */
	private static final int NOTICE_PREPARE = 200;
	private static final int NOTICE_COMPLETE = 201;
	private static final int NOTICE_ERROR = 202;
	private static final int NOTICE_STOP = 203;
	private static final int NOTICE_PAUSE = 204;
	private static final int NOTICE_RESUME = 205;
	private static final int NOTICE_BUFFERING_START = 206;
	private static final int NOTICE_BUFFERING_END = 207;
	private static final int BUFFERING_UPDATE_MSG = 208;
	private static final int SEEK_COMPLETE_MSG = 209;
	private static final int PREPARE_START_MSG = 210;

	/**
	 * Default interval between onTimeTick reports, in milliseconds.
	 */
	private static final int DEFAULT_TICK_PERIOD = 1000;

	private Context appContext;

	/**
	 * Created by play and dropped by handleDestroy; while commandHandler is null, sendCommand
	 * discards every command.
	 */
	private HandlerThread mediaThread;

	/**
	 * Replaced on each start and nulled on cancel, so a non-null value means ticks are scheduled.
	 */
	private Timer ticker;
	private int tickPeriod = DEFAULT_TICK_PERIOD;

	private PlayerListener playerListener;

	private CommandHandler commandHandler;
	private NoticeHandler noticeHandler;

	/**
	 * prepared is set only in onPrepared and cleared by errors, a new prepareAsync or
	 * setMediaPlayer; preparing spans prepareAsync to onPrepared or an error, and handleStop reads
	 * it to release a player that has not finished preparing.
	 */
	private volatile boolean prepared;
	private volatile boolean looping = false;
	private volatile boolean preparing = false;

	private MediaPlayer mediaPlayer;
	/**
	 * Guards multi-step player work across the media thread, the Timer and callers of the query
	 * methods; the synchronized accessors lock the instance itself, not this object.
	 */
	private final Object lock = new Object();
	private int streamType = AudioManager.STREAM_MUSIC;
	/**
	 * Written on the media thread and, on errors, by NoticeHandler on the main thread, so it is
	 * read and written only through getState and setState.
	 */
	private PlayState state = PlayState.IDLE;

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		// Stops the ticker, and reports completion unless a stop or an error has already put the
		// state back to IDLE.
		public void onCompletion(MediaPlayer mp) {
			Logging.d(TAG, "onCompletion");
			cancelTimeTicker();
			if (getState() != PlayState.IDLE) {
				sendNotice(NOTICE_COMPLETE, 0);
			}
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion. The player is reset for the next play, what is passed on as the error
		// code, and NoticeHandler then sets the state to IDLE.
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logging.d(TAG, "onError what = " + what);
			prepared = false;
			preparing = false;
			cancelTimeTicker();
			if (mp != null) {
				mp.reset();
			}
			sendNotice(NOTICE_ERROR, what);
			return true;
		}
	};

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		// Players are created on the media thread, so this callback runs on that thread's looper.
		// Playback starts here, before the notice is posted, so the state is already PLAY when it
		// is sent.
		public void onPrepared(MediaPlayer mp) {
			Logging.d(TAG, "onPrepared mp = " + mp);
			prepared = true;
			preparing = false;
			handlePlayImpl(getMediaPlayer());
			sendNotice(NOTICE_PREPARE, 0);
		}
	};

	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Only buffering start and end return true; any other info code returns false and is
			// left unhandled.
			Logging.d(TAG, "onInfo() what = " + what + ", extra = " + extra);
			boolean result = true;

			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "onInfo() buffering start");
				}
				sendNotice(NOTICE_BUFFERING_START, 0);
				break;

			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "onInfo() buffering end");
				}
				sendNotice(NOTICE_BUFFERING_END, 0);
				break;

			default:
				result = false;
				break;
			}
			return result;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// The percent is passed unchanged in arg1.
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "onBufferingUpdate() percent = " + percent);
			}
			sendNotice(BUFFERING_UPDATE_MSG, percent);
		}
	};

	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "onSeekComplete() mp = " + mp);
			}
			sendNotice(SEEK_COMPLETE_MSG, 0);
		}
	};

	/**
	 * Tracks what callers asked for; preparation is tracked apart by prepared and preparing, so a
	 * source can be preparing while the state is IDLE.
	 */
	private enum PlayState {
		/**
		 * 停止状态
		 */
		IDLE,

		/**
		 * 播放状态
		 */
		PLAY,

		/**
		 * 暂停状态
		 */
		PAUSE
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param listener
	 *            媒体播放监听器
	 */
	public IflyMediaPlayer(Context context, PlayerListener listener) {
		// A null context leaves appContext null.
		if (context != null) {
			appContext = context.getApplicationContext();
		}

		// Bound to the main looper here, so argument errors can be reported before any media
		// thread exists.
		noticeHandler = new NoticeHandler();
		this.playerListener = listener;
		Logging.d(TAG, "IflyMediaPlayer() <init>");
	}

	/**
	 * 播放Assets资源
	 * 
	 * @param fd
	 *            资源描述符
	 */
	public void playByAssets(AssetFileDescriptor fd) {
		Logging.d(TAG, "playByAssets()");
		if (fd == null) {
			Logging.d(TAG, "playByAssets() fd can't be null");
			// Reported through the notice handler alone, with the code 32769 used for every empty
			// argument in these play methods.
			sendNotice(NOTICE_ERROR, 32769);
		} else {
			play(new FileDescriptorPlayable(fd));
		}
	}

	/**
	 * 播放音频文件或url，相关方法如下：
	 * <ul>
	 * <li>{@link #play(Playable)} <i>播放</i></li>
	 * <li>{@link #stop()} <i>停止</i></li>
	 * <li>{@link #pause()} <i>暂停</i></li>
	 * <li>{@link #resume()} <i>继续</i></li>
	 * <li>{@link #setLooping(boolean)} <i>设置循环</i></li>
	 * <li>{@link #setStreamType(int)}
	 * <i>设置音频流类型(AudioManager.STREAM_*类型)</i></li>
	 * <li>{@link #getCurrentPosition()} <i>获取当前播放位置</i></li>
	 * <li>{@link #getMediaDuration()} <i>获取播放时长</i></li>
	 * <li>{@link #isPrepared()} <i>播放器的媒体资源是否就绪</i></li>
	 * <li>{@link #isPlaying()} <i>播放是否正在进行</i></li>
	 * <li>{@link #setVolume(float, float)} <i>设置播放器音量</i></li>
	 * </ul>
	 * 
	 * @param playable
	 *            可播放对象
	 */
	public void play(Playable playable) {
		Logging.d(TAG, "play() playable = " + playable);
		if (playable == null) {
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "play() playable can't be null");
			}
			sendNotice(NOTICE_ERROR, 32769);
		} else {
			// The media thread is created only here, on the first play or the first after destroy;
			// until then stop, pause, resume, seekTo and destroy do nothing.
			if (mediaThread == null) {
				initMediaThread();
			}

			// The playable travels in msg.obj; all player work happens later in handlePlay on the
			// media thread.
			sendCommand(MSG_START, playable, 0);
		}
	}

	/**
	 * 播放Raw资源
	 * 
	 * @param resId
	 */
	public void playByRawId(int resId) {
		Logging.d(TAG, "playByRawId() resId = " + resId);
		AssetFileDescriptor fd = appContext.getResources().openRawResourceFd(
				resId);
		play(new FileDescriptorPlayable(fd));
	}

	/**
	 * 播放本地音频资源
	 * 
	 * @param filePath
	 *            音频文件路径
	 */
	public void playByFile(String filePath) {
		Logging.d(TAG, "playByFile() filePath = " + filePath);
		if (TextUtils.isEmpty(filePath)) {
			Logging.i(TAG, "playByFile() filePath is empty");
			sendNotice(NOTICE_ERROR, 32769);
		} else {
			play(new UriPlayable(Uri.parse(filePath)));
		}
	}

	/**
	 * 播放在线音频资源
	 * 
	 * @param url
	 *            音频资源地址
	 */
	public void playByUrl(String url) {
		Logging.d(TAG, "playByUrl() url = " + url);
		if (TextUtils.isEmpty(url)) {
			Logging.i(TAG, "playByUrl() url is empty");
			sendNotice(NOTICE_ERROR, 32769);
		} else {
			play(new UriPlayable(Uri.parse(url)));
		}
	}

	/**
	 * 停止正在播放的资源
	 */
	public void stop() {
		Logging.d(TAG, "stop()");
		// A source may still be queued or preparing while the state is idle, so the stop is sent
		// whenever the media thread exists. handleStop checks the state on the media thread.
		if (commandHandler == null) {
			Logging.d(TAG, "stop but mediaplayer not play");
		} else {
			sendCommand(MSG_STOP, null, 0);
		}
	}

	/**
	 * 暂停正在播放的资源
	 */
	public void pause() {
		Logging.d(TAG, "pause()");
		// Checked on the calling thread, so a pause sent right after play, before onPrepared has
		// set PLAY, is ignored.
		if (getState() != PlayState.PLAY) {
			Logging.d(TAG, "pause but mediaplayer not PLAY");
		} else {
			sendCommand(MSG_PAUSE, null, 0);
		}
	}

	/**
	 * 继续上次暂停的播放资源
	 */
	public void resume() {
		Logging.d(TAG, "resume()");
		if (getState() != PlayState.PAUSE) {
			Logging.d(TAG, "resume but mediaplayer not PAUSE");
		} else {
			sendCommand(MSG_RESUME, null, 0);
		}
	}

	/**
	 * 设置播放位置。
	 * <p>
	 * 处于停止状态时不生效。
	 * </p>
	 * 
	 * @param millis
	 */
	public void seekTo(final int millis) {
		Logging.d(TAG, "seekTo()");
		// Seeks are dropped while IDLE, including while a source is still preparing; millis
		// travels in arg1.
		if (getState() != PlayState.IDLE) {
			sendCommand(MSG_SEEK_TO, null, millis);
		}
	}

	/**
	 * 设置音量。
	 * <p>
	 * 该方法调整的是播放器的音量，不是系统音量。系统的播放音量属于streamType的范畴。
	 * </p>
	 * 
	 * @param leftVolume
	 * @param rightVolume
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		// Applied at once on the calling thread, not through the command queue; a player that
		// handleStop later replaces does not get this volume again.
		if (getMediaPlayer() != null) {
			getMediaPlayer().setVolume(leftVolume, rightVolume);
		}
	}

	/**
	 * Each call replaces any running Timer. With delay 0 the first tick fires at once; with a
	 * period of 1000, ticks follow at about 0, 1000 and 2000 ms.
	 */
	private void startTimeTicker() {
		Logging.d(TAG, "startTimeTicker()");

		if (ticker != null) {
			ticker.cancel();
			ticker = null;
		}

		ticker = new Timer();
		// A period of zero or less makes Timer.schedule throw IllegalArgumentException.
		ticker.schedule(new TimerTask() {
			@Override
			public void run() {
				// Reading under lock keeps the tick from overlapping handleStop or handleDestroy,
				// which release the player under the same lock.
				synchronized (lock) {
					if (getState() == PlayState.PLAY) {
						try {
							final int position = getMediaPlayer()
									.getCurrentPosition();
							final int duration = getMediaDuration();
							// Values are read on the Timer thread, then posted so onTimeTick runs
							// on the UI thread.
							TaskRunner.getUIHandler().post(new Runnable() {
								@Override
								public void run() {
									if (playerListener != null) {
										playerListener.onTimeTick(position, duration);
									}
								}
							});
						} catch (Exception e) {
							// Any failure skips this tick only; the Timer keeps running.
							Logging.d(TAG, "run() timer task execution fail", e);
						}
					}
				}
			}
		}, 0, tickPeriod);
	}

	private void cancelTimeTicker() {
		Logging.d(TAG, "cancelTimeTicker()");
		if (ticker != null) {
			ticker.cancel();
			ticker = null;
		}
	}

	/**
	 * 设置Ticker的刷新周期
	 * 
	 * @param timeTickerPeriod
	 *            单位：毫秒
	 */
	public void setTimeTickerPeriod(int timeTickerPeriod) {
		Logging.d(TAG, "setTimeTickerPeriod() timeTickerPeriod = "
				+ timeTickerPeriod);
		// A Timer cannot change its period, so a running ticker is rebuilt; otherwise the value is
		// used at the next start.
		this.tickPeriod = timeTickerPeriod;

		// 如果已经开启了Ticker，则重启该定时器
		if (ticker != null) {
			startTimeTicker();
		}
	}

	/**
	 * 销毁播放器
	 */
	public void destroy() {
		Logging.d(TAG, "destroy()");
		// Dropped if play has never run; otherwise queued behind earlier commands, so a pending
		// play is handled before the release.
		sendCommand(MSG_DESTROY, null, 0);
	}

	/**
	 * 设置播放监听器
	 * 
	 * @param listener
	 */
	public void setPlayerListener(PlayerListener listener) {
		playerListener = listener;
	}

	/**
	 * 设置音频流类型
	 * AudioManager.STREAM_*，请注意，该设置只有在播放之前进行才生效。
	 * 
	 * @param streamType
	 */
	public void setStreamType(int streamType) {
		Logging.d(TAG, "setStreamType() streamType = " + streamType);
		// handlePlay reads this under the same lock, so a change made during playback applies from
		// the next play.
		synchronized (lock) {
			this.streamType = streamType;
		}
	}

	/**
	 * 设置循环模式
	 * 
	 * @param isLooping
	 */
	public void setLooping(boolean isLooping) {
		Logging.d(TAG, "setLooping() looping = " + isLooping);
		// Likewise passed to the player only in handlePlay.
		synchronized (lock) {
			this.looping = isLooping;
		}
	}

	/**
	 * 播放是否正在进行
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		boolean isPlaying = false;
		Logging.d(TAG, "isPlaying()");
		synchronized (lock) {
			// A paused player reports false, since MediaPlayer.isPlaying is false while paused.
			if (getState() == PlayState.IDLE
					|| getMediaPlayer() == null) {
				isPlaying = false;
			} else {
				isPlaying = getMediaPlayer().isPlaying();
			}
		}
		return isPlaying;
	}

	/**
	 * 获取播放时长，该方法一定要在有效时长范围内（未释放之前）才能正确调用。
	 * 
	 * @return 播放时长，单位毫秒
	 */
	public int getMediaDuration() {
		int duration = 0;
		synchronized (lock) {
			// Only logged; IDLE does not stop the lookup below.
			if (getState() == PlayState.IDLE) {
				Logging.d(TAG, "getMediaDuration() mediaState = IDLE");
			}

			if (getMediaPlayer() == null) {
				Logging.d(TAG,
						"getMediaDuration() mediaPlayer is empty");
			} else if (prepared) {
				// getDuration is only asked once prepared, so a source still preparing or after an
				// error gives 0.
				duration = getMediaPlayer().getDuration();
			}
		}

		Logging.d(TAG, "getMediaDuration() duration = " + duration);
		return duration;
	}

	/**
	 * 媒体资源是否就绪
	 * 
	 * @return
	 */
	public boolean isPrepared() {
		return prepared;
	}

	/**
	 * 获取当前播放位置。
	 * 
	 * @return 当前播放位置，单位毫秒
	 */
	public int getCurrentPosition() {
		int position = 0;
		Logging.d(TAG, "getCurrentPosition()");
		synchronized (lock) {
			// After a stop the state is IDLE, so this reads 0 rather than the position where
			// playback stopped.
			if (getState() == PlayState.IDLE
					|| getMediaPlayer() == null) {
				position = 0;
			} else {
				position = getMediaPlayer().getCurrentPosition();
			}
		}
		return position;
	}

	/**
	 * 播放实现
	 */
	private void handlePlay(Playable playable) {
		Logging.d(TAG, "handlePlay() playable = " + playable);
		// Created lazily on the media thread, which ties its callbacks to this thread's looper.
		if (getMediaPlayer() == null) {
			initMediaPlayer();
		}

		synchronized (lock) {
			// A playing, paused or preparing source is released and a fresh player set first, so a
			// new play cuts off the old one with NOTICE_STOP.
			handleStop();

			try {
				// reset returns the player to its idle state, so setDataSource is allowed whether
				// the player is fresh, completed or errored.
				getMediaPlayer().reset();
				playable.setDataSource(appContext, getMediaPlayer());
				getMediaPlayer().setAudioStreamType(streamType);
				getMediaPlayer().setLooping(looping);
				prepared = false;
				// prepareAsync returns at once; preparing is set after it, so an exception from it
				// leaves the flag false.
				getMediaPlayer().prepareAsync();
				preparing = true;
				sendNotice(PREPARE_START_MSG, 0);
			} catch (Exception e) {
				// A bad source or a failed prepareAsync reports code 32770; the state stays as
				// handleStop left it.
				Logging.e(TAG, "", e);
				sendNotice(NOTICE_ERROR, 32770);
			}
		}
	}

	/**
	 * Called from onPrepared; PLAY is set only after start returns, and the ticker begins with an
	 * immediate tick.
	 */
	private void handlePlayImpl(MediaPlayer mp) {
		Logging.d(TAG, "handlePlayImpl()");
		mp.start();
		setState(PlayState.PLAY);
		startTimeTicker();
	}

	private void handleStop() {
		Logging.d(TAG, "handleStop()");
		cancelTimeTicker();
		synchronized (lock) {
			// A stopped player is released and replaced rather than stopped, so the next play
			// starts from a fresh instance with the listeners attached. A player that is still
			// preparing is released as well, so it does not start once prepared.
			if ((getMediaPlayer() != null && getMediaPlayer().isPlaying())
					|| (getState() == PlayState.PAUSE) || preparing) {

				// Example: a source that finished playing is neither playing, paused nor
				// preparing, so this block is skipped and handlePlay reuses that player after
				// reset.
				try {
					getMediaPlayer().release();
					// NOTICE_STOP is posted before the new player is set; setMediaPlayer then
					// clears prepared and preparing.
					sendNotice(NOTICE_STOP, 0);
					setMediaPlayer(new MediaPlayer());
				} catch (Exception e) {
					Logging.e(TAG, "", e);
				}

				setState(PlayState.IDLE);
			}
		}
	}

	private void handleDestroy() {
		Logging.d(TAG, "handleDestroy()");
		cancelTimeTicker();
		synchronized (lock) {
			try {
				if (getMediaPlayer() == null) {
					Logging.i(TAG,
							"release but mediaplayer is empty");
				} else {
					getMediaPlayer().release();
					setMediaPlayer(null);
					// Quitting the looper drops any commands still queued, and with commandHandler
					// null later commands are ignored until play starts a new thread.
					setState(PlayState.IDLE);

					// 释放线程资源
					mediaThread.quit();
					mediaThread = null;
					commandHandler = null;
				}
			} catch (Exception e) {
				Logging.d(TAG, "stop error");
			}
		}
	}

	private void handlePause() {
		// The ticker is cancelled even when the player is no longer playing and nothing is paused;
		// only handleResume restarts it.
		cancelTimeTicker();
		Logging.d(TAG, "handlePause()");
		synchronized (lock) {
			if (getMediaPlayer() == null) {
				Logging.i(TAG,
						"pause but mediaplayer is empty");
			} else {
				if (getMediaPlayer().isPlaying()) {
					try {
						getMediaPlayer().pause();
						setState(PlayState.PAUSE);
						sendNotice(NOTICE_PAUSE, 0);
					} catch (Exception e) {
						Logging.e(TAG, "", e);
					}
				}
			}
		}
	}

	private void handleResume() {
		Logging.d(TAG, "handleResume()");
		synchronized (lock) {
			if (getMediaPlayer() == null) {
				Logging.i(TAG,
						"resume but mediaplayer is empty");
			} else {
				// Only a PAUSE state resumes; other states leave the player untouched.
				if (getState() == PlayState.PAUSE) {

					try {
						getMediaPlayer().start();
						setState(PlayState.PLAY);
						sendNotice(NOTICE_RESUME, 0);
						startTimeTicker();
					} catch (Exception e) {
						Logging.e(TAG, "", e);
					}
				}
			}
		}
	}

	private void handleSeekTo(int millis) {
		Logging.d(TAG, "handleSeekTo()");
		synchronized (lock) {
			if (getMediaPlayer() == null) {
				Logging.i(TAG,
						"resume but mediaplayer is empty");
			} else {
				// Checked again on the media thread, since a stop may have run after seekTo queued
				// this command.
				if (getState() != PlayState.IDLE) {
					getMediaPlayer().seekTo(millis);
				}
			}
		}
	}

	/**
	 * 初始化播放器，已有的播放器会先被释放。
	 */
	private void initMediaPlayer() {
		Logging.d(TAG, "initMediaPlayer()");
		if (getMediaPlayer() != null) {
			try {
				getMediaPlayer().release();
			} catch (Exception e) {
				Logging.e(TAG, "", e);
			}
			setMediaPlayer(null);
		}

		setMediaPlayer(new MediaPlayer());
	}

	private void sendCommand(int what, Object obj, int arg1) {
		// Commands sent before the media thread exists or after destroy are dropped without any
		// notice.
		if (commandHandler != null) {
			Message msg = commandHandler.obtainMessage();
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = arg1;
			commandHandler.sendMessage(msg);
		}
	}

	private void sendNotice(int what, int arg1) {
		// Usable from any thread at any time, because noticeHandler exists from construction.
		Message msg = noticeHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		noticeHandler.sendMessage(msg);
	}

	private class CommandHandler extends Handler {
		public CommandHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Commands run in sending order, so a stop sent after play arrives once prepareAsync
			// has been called, and handleStop then releases the preparing player.
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_START:
				Logging.d(TAG, "MSG_START");
				handlePlay((Playable) msg.obj);
				break;

			case MSG_STOP:
				Logging.d(TAG, "MSG_STOP");
				handleStop();
				break;

			case MSG_PAUSE:
				Logging.d(TAG, "MSG_PAUSE");
				handlePause();
				break;

			case MSG_RESUME:
				Logging.d(TAG, "MSG_RESUME");
				handleResume();
				break;

			case MSG_DESTROY:
				Logging.d(TAG, "MSG_DESTROY");
				handleDestroy();
				break;

			case MSG_SEEK_TO:
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "MSG_SEEK_TO");
				}
				handleSeekTo(msg.arg1);
				break;

			default:
				break;
			}
		}
	}

	private class NoticeHandler extends Handler {
		public NoticeHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Every listener callback runs on the main thread.
			super.handleMessage(msg);
			switch (msg.what) {
			case PREPARE_START_MSG:
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "NOTICE_PREPARE_START");
				}
				if (playerListener != null) {
					playerListener.onPrepareStart();
				}
				break;

			case NOTICE_PREPARE:
				Logging.d(TAG, "NOTICE_PREPARE");
				if (playerListener != null) {
					playerListener.onPrepared();
				}
				break;

			case NOTICE_COMPLETE:
				Logging.d(TAG, "NOTICE_COMPLETE");
				if (playerListener != null) {
					playerListener.onCompleted();
				}
				break;

			case NOTICE_ERROR:
				int errorCode = msg.arg1;
				Logging.d(TAG, "NOTICE_ERROR errorCode = " + errorCode);
				// The state goes to IDLE here, on the main thread, whatever produced the error.
				setState(PlayState.IDLE);
				if (playerListener != null) {
					playerListener.onError(errorCode);
				}
				break;

			case NOTICE_STOP:
				Logging.d(TAG, "NOTICE_STOP");
				if (playerListener != null) {
					playerListener.onStopped();
				}
				break;

			case NOTICE_PAUSE:
				Logging.d(TAG, "NOTICE_PAUSE");
				if (playerListener != null) {
					playerListener.onPaused();
				}
				break;

			case NOTICE_RESUME:
				Logging.d(TAG, "NOTICE_RESUME");
				if (playerListener != null) {
					playerListener.onResumed();
				}
				break;

			case NOTICE_BUFFERING_START:
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "NOTICE_BUFFERING_START");
				}
				if (playerListener != null) {
					playerListener.onBufferingStart();
				}
				break;

			case NOTICE_BUFFERING_END:
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "NOTICE_BUFFERING_END");
				}
				if (playerListener != null) {
					playerListener.onBufferingEnd();
				}
				break;

			case BUFFERING_UPDATE_MSG:
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "NOTICE_BUFFERING_UPDATE");
				}
				if (playerListener != null) {
					playerListener.onBufferingUpdate(msg.arg1);
				}
				break;

			case SEEK_COMPLETE_MSG:
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "NOTICE_SEEK_COMPLETE");
				}
				if (playerListener != null) {
					playerListener.onSeekComplete();
				}
				break;

			default:
				break;
			}
		}
	}

	private void initMediaThread() {
		Logging.d(TAG, "initMediaThread()");
		mediaThread = new HandlerThread(TAG);
		// Priority 6 is one above Thread.NORM_PRIORITY.
		mediaThread.setPriority(6);
		mediaThread.start();
		// getLooper waits until the started thread has its looper, so the handler can be built
		// right after start.
		commandHandler = new CommandHandler(mediaThread.getLooper());
	}

	/**
	 * These accessors lock the instance, so values written on one thread are seen by the media
	 * thread, the main thread and the Timer.
	 */
	private synchronized void setState(PlayState state) {
		this.state = state;
	}

	private synchronized PlayState getState() {
		return state;
	}

	private synchronized MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Every new instance gets the shared listeners. Setting the player, including to null, also
	 * marks it neither prepared nor preparing.
	 */
	private synchronized void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;

		if (this.mediaPlayer != null) {
			this.mediaPlayer.setOnPreparedListener(preparedListener);
			this.mediaPlayer.setOnInfoListener(infoListener);
			this.mediaPlayer.setOnCompletionListener(completionListener);
			this.mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			this.mediaPlayer.setOnErrorListener(errorListener);
			this.mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
		}
		prepared = false;
		preparing = false;
	}
}
