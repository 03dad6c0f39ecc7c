/*
 * Plays audio through one Android MediaPlayer while keeping callers off the thread that drives it.
 * Public methods such as play, stop, pause, resume, seekTo and destroy make quick checks and send
 * a command to MediaHandler on a lazily created HandlerThread, which calls the matching handle*
 * method, mostly under lock. MediaPlayer callbacks go to the listener classes, which update
 * prepared, preparing and state and post notices that NoticeHandler delivers to the
 * AudioPlayerListener on the main thread. While playing, a Timer runs PositionTicker to report
 * progress. Once destroy has quit the thread, commands are dropped until play creates a new one.
 */
package com.iflytek.voiceplatform.base.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.voiceplatform.base.audio.source.AssetDataSource;
import com.iflytek.voiceplatform.base.audio.source.PlayerDataSource;
import com.iflytek.voiceplatform.base.audio.source.UriDataSource;
import com.iflytek.ys.core.util.log.Logging;

import java.util.Timer;

/**
 * 音频播放对外接口类，可以通过对该类的调用实现音频的播放，停止，暂停，恢复等操作
 */
public final class IflyMediaPlayer {
	/**
	 * Period of the progress Timer in milliseconds, so progress is reported once a second unless
	 * setTimeTickerPeriod changes it.
	 */
	private static final int DEFAULT_TIMER_PERIOD = 1000;

	static final String TAG = "IflyMediaPlayerV2";
	/**
	 * Command codes, handled by MediaHandler on the media thread.
	 */
	static final int MSG_START = 0x01;
	static final int MSG_STOP = 0x02;
	static final int MSG_PAUSE = 0x03;
	static final int MSG_RESUME = 0x04;
	static final int MSG_DESTROY = 0x05;
	static final int MSG_SEEK_TO = 0x06;

	/**
	 * Notice codes, handled by NoticeHandler on the main thread; their values stay apart from the
	 * command codes above.
	 */
	static final int NOTICE_PREPARE = 0xC8;
	static final int NOTICE_COMPLETE = 0xC9;
	static final int NOTICE_ERROR = 0xCA;
	static final int NOTICE_STOP = 0xCB;
	static final int NOTICE_PAUSE = 0xCC;
	static final int NOTICE_RESUME = 0xCD;
	static final int NOTICE_BUFFERING_START = 0xCE;
	static final int NOTICE_BUFFERING_END = 0xCF;
	static final int MSG_BUFFERING_UPDATE = 0xD0;
	static final int MSG_SEEK_COMPLETE = 0xD1;
	static final int MSG_PREPARE_START = 0xD2;

	/**
	 * Read on the main thread by NoticeHandler and PositionNotifier; while it is null, notices are
	 * dropped.
	 */
	AudioPlayerListener listener;
	private MediaPlayer mediaPlayer;
	/**
	 * Volatile because it is written by setLooping on the caller's thread and read by handlePlay
	 * on the media thread.
	 */
	private volatile boolean looping = false;
	/**
	 * Guards the handle* command methods, the looping and streamType writes, the public getters
	 * and PositionTicker, so a MediaPlayer is not released while another thread reads from it.
	 */
	final Object lock = new Object();
	private int streamType = AudioManager.STREAM_MUSIC;

	/**
	 * Written only through synchronized setState and read through synchronized getState, which use
	 * the instance monitor rather than lock.
	 */
	private PlayerState state = PlayerState.IDLE;
	private Context context;
	/**
	 * Created lazily by the first play call and cleared by handleDestroy; every command depends
	 * on mediaHandler being non-null.
	 */
	private HandlerThread mediaThread;
	private MediaHandler mediaHandler;
	/**
	 * Replaced each time playback starts or resumes, and cancelled on pause, stop, completion,
	 * error and destroy.
	 */
	private Timer positionTimer;
	private int timerPeriod = DEFAULT_TIMER_PERIOD;

	/**
	 * Created once and attached by setMediaPlayer to every new MediaPlayer, so a replacement
	 * player keeps the same callbacks.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
	private MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);
	private MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
	private MediaPlayer.OnInfoListener infoListener = new InfoListener(this);
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new BufferingListener(this);
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new SeekCompleteListener(this);

	 /**
	  * Set by PreparedListener and cleared by setMediaPlayer, handlePlay and ErrorListener;
	  * getMediaDuration reads the duration only while it is true.
	  */
	 volatile boolean prepared;
	/**
	 * True from prepareAsync until playback starts, an error or the MediaPlayer is replaced.
	 */
	volatile boolean preparing;
	private NoticeHandler noticeHandler;

	/**
	 * 构造函数，用于创建播放的基本参数，包括播放上下文以及播放监听
	 * 在该方法中对播放消息的主线程对应handler进行了初始化
	 * @param context
	 * @param audioPlayListener
	 */
	public IflyMediaPlayer(Context context, AudioPlayerListener audioPlayListener) {
		// A null context is tolerated here, but playByRawId and data sources that need a context
		// will then fail.
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		// Created before any play call, so the input checks in play and the playBy methods can
		// post errors before the media thread exists.
		noticeHandler = new NoticeHandler(this);

		listener = audioPlayListener;
		Logging.d(TAG, "IflyMediaPlayer() <init>");
	}

	/**
	 * 接受播放过程中产生的消息，通过handler将消息传递到主线程
	 * @param what
	 * @param arg
	 */
	void postNotice(int what, int arg) {
		// Only what and arg1 are used, because each notice carries at most one int, such as an
		// error code or a buffering percent.
		Message msg = noticeHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg;
		noticeHandler.sendMessage(msg);
	}

	/**
	 * 将消息发送到播放子线程的handler，由其执行对应的方法
	 * @param what   消息类型
	 * @param obj    携带的消息体Object
	 * @param arg1   消息上携带的其它参数
	 */
	void sendToMediaThread(int what, Object obj, int arg1) {
		// Before the first play, or after destroy, there is no handler, so the command is dropped
		// without any notice.
		if (mediaHandler != null) {
			Message msg = mediaHandler.obtainMessage();
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = arg1;
			mediaHandler.sendMessage(msg);
		}
	}

	void handlePlayImpl(MediaPlayer mp) {
		Logging.d(TAG, "handlePlayImpl()");
		// Called from PreparedListener without taking lock; clearing preparing first means a later
		// stop is decided by the isPlaying check instead.
		preparing = false;
		mp.start();
		this.setState(PlayerState.PLAY);
		this.startTimeTicker();
	}

	/**
	 * 设置播放器的播放状态
	 * @param state
	 */
	synchronized void setState(PlayerState state) {
		this.state = state;
	}

	/**
	 * 设置当前使用的MediaPlayer对象，并为其注册各类播放监听
	 */
	private synchronized void setMediaPlayer(MediaPlayer value) {
		// Registering all six listeners here means no caller has to wire up a new MediaPlayer by
		// hand.
		this.mediaPlayer = value;
		if (this.mediaPlayer != null) {
			this.mediaPlayer.setOnPreparedListener(preparedListener);
			this.mediaPlayer.setOnInfoListener(infoListener);
			this.mediaPlayer.setOnCompletionListener(completionListener);
			this.mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
			this.mediaPlayer.setOnErrorListener(errorListener);
			this.mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
		}
		// A new or cleared player has nothing prepared, so both flags start false.
		prepared = false;
		preparing = false;
	}

	/**
	 * 播放动作，先停止当前播放，再通过传递进来的数据源进行播放设定
	 * @param playable
	 */
	void handlePlay(final PlayerDataSource playable) {
		Logging.d(TAG, "handlePlay() playable = " + playable);
		// The first play, or the first one after destroy, finds no MediaPlayer and creates one.
		if (getMediaPlayer() == null) {
			initMediaPlayer();
		}

		synchronized (lock) {
			// handleStop swaps in a new MediaPlayer only if the current one is playing, paused or
			// preparing; otherwise the reset below clears the old source.
			handleStop();

			try {
				getMediaPlayer().reset();
				// The data source is set after reset, since a MediaPlayer accepts a data source
				// only in its idle state.
				playable.prepare(context, getMediaPlayer());
				getMediaPlayer().setAudioStreamType(streamType);
				getMediaPlayer().setLooping(looping);
				prepared = false;
				// prepareAsync returns at once; PreparedListener later starts playback, so the
				// track begins without any further call.
				getMediaPlayer().prepareAsync();
				preparing = true;
				this.postNotice(MSG_PREPARE_START, 0);
			} catch (Exception e) {
				Logging.e(TAG, "", e);
				// A failure in reset, the source or preparation is reported with code 32770,
				// separate from the 32769 posted for null or empty input.
				this.postNotice(NOTICE_ERROR, 32770);
			}
		}
	}

	/**
	 * 播放过程中快进或后退方法
	 * @param offset
	 */
	final void handleSeekTo(int offset) {
		Logging.d(TAG, "handleSeekTo()");
		// Seeks are ignored while IDLE; SeekCompleteListener reports when a seek has finished.
		synchronized (lock) {
			if (getMediaPlayer() == null) {
				Logging.i(TAG, "resume but mediaplayer is empty");
			} else if (this.getState() != PlayerState.IDLE) {
				getMediaPlayer().seekTo(offset);
			}
		}

	}

	/**
	 * 播放过程中的计时器，根据定时器设置对应时间的消息传递进程序
	 */
	private void startTimeTicker() {
		Logging.d(TAG, "startTimeTicker()");
		// Any running Timer is cancelled first so only one PositionTicker runs; for example
		// setTimeTickerPeriod(500) restarts it with a 500 ms period.
		if (positionTimer != null) {
			positionTimer.cancel();
			positionTimer = null;
		}

		positionTimer = new Timer();
		// A delay of 0 makes the first progress report immediate.
		positionTimer.schedule(new PositionTicker(this), 0, timerPeriod);
	}

	/**
	 * 控制取消计时器，一般发生在播放暂停和结束的时候
	 */
	final void cancelTimeTicker() {
		Logging.d(TAG, "cancelTimeTicker()");
		if (positionTimer != null) {
			positionTimer.cancel();
			positionTimer = null;
		}
	}

	/**
	 * 停止播放，释放当前的MediaPlayer并重新创建一个新的实例
	 */
	final void handleStop() {
		Logging.d(TAG, "handleStop()");
		cancelTimeTicker();
		synchronized (lock) {
			// && binds tighter than ||, so this reads (a player exists and is playing) or PAUSE or
			// preparing; the last two hold only while a MediaPlayer exists, since handleDestroy
			// sets IDLE and setMediaPlayer clears preparing.
			if (getMediaPlayer() != null && getMediaPlayer().isPlaying() || getState() == PlayerState.PAUSE || preparing) {
				try {
					// The player is released and replaced rather than stopped, so the next
					// handlePlay resets a fresh instance; NOTICE_STOP is posted only on this path,
					// so stopping while idle reports nothing.
					getMediaPlayer().release();
					this.postNotice(NOTICE_STOP, 0);
					setMediaPlayer(new MediaPlayer());
				} catch (Exception e) {
					Logging.e(TAG, "", e);
				}
				// IDLE is set even if release threw.
				setState(PlayerState.IDLE);
			}
		}
	}

	/**
	 * 音频播放停止，音频线程和播放句柄销毁，建议在播放结束后调用该方法
	 */
	final void handleDestroy() {
		Logging.d(TAG, "handleDestroy()");
		cancelTimeTicker();
		synchronized (lock) {
			try {
				if (getMediaPlayer() == null) {
					Logging.i(TAG, "release but mediaplayer is empty");
				} else {
					getMediaPlayer().release();
					setMediaPlayer(null);
					setState(PlayerState.IDLE);
					// Quitting the looper discards commands still queued behind this one, and
					// clearing mediaHandler turns later commands into no-ops until play creates a
					// new thread.
					mediaThread.quit();
					mediaThread = null;
					mediaHandler = null;
				}
			} catch (Exception e) {
				Logging.d(TAG, "stop error");
			}
		}
	}

	final void handlePause() {
		this.cancelTimeTicker();
		Logging.d(TAG, "handlePause()");
		synchronized (lock) {
			if (getMediaPlayer() == null) {
				Logging.i(TAG, "pause but mediaplayer is empty");
			} else if (getMediaPlayer().isPlaying()) {
				// Only a playing MediaPlayer is paused; a pause that arrives while a track is
				// preparing is dropped, and that track starts once prepared.
				try {
					getMediaPlayer().pause();
					setState(PlayerState.PAUSE);
					this.postNotice(NOTICE_PAUSE, 0);
				} catch (Exception e) {
					Logging.e(TAG, "", e);
				}
			}
		}
	}

	final void handleResume() {
		Logging.d(TAG, "handleResume()");
		synchronized (lock) {
			if (getMediaPlayer() == null) {
				Logging.i(TAG, "resume but mediaplayer is empty");
			} else if (this.getState() == PlayerState.PAUSE) {
				// The check uses the PAUSE state, which only handlePause sets, rather than
				// MediaPlayer.isPlaying.
				try {
					getMediaPlayer().start();
					setState(PlayerState.PLAY);
					this.postNotice(NOTICE_RESUME, 0);
					// Progress reports restart with the current timerPeriod.
					startTimeTicker();
				} catch (Exception e) {
					Logging.e(TAG, "", e);
				}
			}
		}
	}

	private void initMediaPlayer() {
		Logging.d(TAG, "initMediaPlayer()");
		// Any previous MediaPlayer is released first, so the old native player is not left open.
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

	private void initMediaThread() {
		Logging.d(TAG, "initMediaThread()");

		// 播放工作启动异步线程进行
		mediaThread = new HandlerThread(TAG);
		// Runs one step above normal priority, which favours playback commands over ordinary
		// background threads.
		mediaThread.setPriority(Thread.NORM_PRIORITY + 1);
		mediaThread.start();
		// The handler is bound to this thread's looper, so every handle* call from MediaHandler
		// runs here in arrival order.
		mediaHandler = new MediaHandler(this, mediaThread.getLooper());
	}

	synchronized final PlayerState getState() {
		return state;
	}

	final synchronized MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * 播放的终止
	 */
	public void stop() {
		Logging.d(TAG, "stop()");
		// A source may still be queued or preparing while the state is IDLE, so the stop is sent
		// whenever the media thread exists; handleStop checks the state on the media thread.
		if (mediaHandler == null) {
			Logging.d(TAG, "stop but mediaplayer not play");
			return;
		}

		this.sendToMediaThread(MSG_STOP, null, 0);
	}

	/**
	 * 设置播放声音
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		// Applied directly on the caller's thread, outside the command queue; with no MediaPlayer
		// the call is dropped, and a player created later by handleStop does not get this volume.
		if (getMediaPlayer() != null) {
			getMediaPlayer().setVolume(leftVolume, rightVolume);
		}
	}

	/**
	 * 播放raw文件夹下的资源
	 */
	public void playByRawId(int resId) {
		Logging.d(TAG, "playByRawId() resId = " + resId);
		// openRawResourceFd throws Resources.NotFoundException for an unknown id, before anything
		// is queued.
		AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
		this.play(new AssetDataSource(afd));
	}

	/**
	 * 播放assets文件夹下的资源
	 * @param afd
	 */
	public void playByAssets(final AssetFileDescriptor afd) {
		Logging.d(TAG, "playByAssets()");
		if (afd == null) {
			Logging.d(TAG, "playByAssets() fd can't be null");
			// Input errors are posted straight to the main thread with code 32769 and never reach
			// the media thread.
			this.postNotice(NOTICE_ERROR, 32769);
			return;
		}
		this.play(new AssetDataSource(afd));
	}

	/**
	 * 播放动作的入口，传递播放数据源
	 * @param playable
	 */
	public void play(final PlayerDataSource playable) {
		Logging.d(TAG, "play() playable = " + playable);
		if (playable == null) {
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "play() playable can't be null");
			}
			this.postNotice(NOTICE_ERROR, 32769);
			return;
		}

		// The thread is created on first use, so commands sent before any play call are ignored.
		if (mediaThread == null) {
			initMediaThread();
		}
		// Only the source travels in the message; the reset and prepare happen in handlePlay on
		// the media thread.
		this.sendToMediaThread(MSG_START, playable, 0);
	}

	/**
	 * 设置监听
	 * @param audioPlayListener
	 */
	public void setListener(AudioPlayerListener audioPlayListener) {
		this.listener = audioPlayListener;
	}

	/**
	 * 播放指定路径的媒体文件
	 * @param filePath 文件绝对路径
	 */
	public void playByFile(final String filePath) {
		Logging.d(TAG, "playByFile() filePath = " + filePath);
		if (TextUtils.isEmpty(filePath)) {
			Logging.i(TAG, "playByFile() filePath is empty");
			this.postNotice(NOTICE_ERROR, 32769);
			return;
		}

		// The path is parsed as a Uri, the same way playByUrl handles URLs.
		this.play(new UriDataSource(Uri.parse(filePath)));
	}

	/**
	 * 设置播放是否循环
	 * @param looping
	 */
	public void setLooping(boolean looping) {
		Logging.d(TAG, "setLooping() looping = " + looping);
		// Looping is taken by the next handlePlay. A track that is already prepared keeps its old
		// setting.
		synchronized (lock) {
			this.looping = looping;
		}
	}

	/**
	 * 播放暂停的入口方法
	 */
	public void pause() {
		Logging.d(TAG, "pause()");
		// This check only saves a message; handlePause checks isPlaying again on the media thread.
		if (this.getState() != PlayerState.PLAY) {
			Logging.d(TAG, "pause but mediaplayer not PLAY");
			return;
		}
		this.sendToMediaThread(MSG_PAUSE, null, 0);
	}

	/**
	 * 播放的快进或后退
	 * @param offset
	 */
	public void seekTo(int offset) {
		Logging.d(TAG, "seekTo()");
		// The offset goes in msg.arg1 rather than obj, so no boxed Integer is needed.
		if (getState() != PlayerState.IDLE) {
			this.sendToMediaThread(MSG_SEEK_TO, null, offset);
		}
	}

	/**
	 * 通过url方式进行播放
	 * @param url
	 */
	public void playByUrl(final String url) {
		Logging.d(TAG, "playByUrl() url = " + url);
		if (TextUtils.isEmpty(url)) {
			Logging.i(TAG, "playByUrl() url is empty");
			this.postNotice(NOTICE_ERROR, 32769);
			return;
		}

		this.play(new UriDataSource(Uri.parse(url)));
	}

	/**
	 * 暂停之后的恢复播放
	 */
	public void resume() {
		Logging.d(TAG, "resume()");
		if (this.getState() != PlayerState.PAUSE) {
			Logging.d(TAG, "resume but mediaplayer not PAUSE");
			return;
		}
		this.sendToMediaThread(MSG_RESUME, null, 0);
	}

	/**
	 * 设置计时器间隔时间
	 */
	public void setTimeTickerPeriod(int timeTickerPeriod) {
		Logging.d(TAG, "setTimeTickerPeriod() timeTickerPeriod = " + timeTickerPeriod);
		// Only a running timer is restarted; otherwise the new period takes effect the next time
		// playback starts.
		this.timerPeriod = timeTickerPeriod;
		if (positionTimer != null) {
			startTimeTicker();
		}
	}

	/**
	 * 音频播放句柄销毁
	 */
	public void destroy() {
		Logging.d(TAG, "destroy()");
		// Queued behind earlier commands, so a play sent before it is handled before the player
		// and thread are released.
		this.sendToMediaThread(MSG_DESTROY, null, 0);
	}

	/**
	 * 设置播放类型
	 * @param streamType
	 */
	public void setStreamType(int streamType) {
		Logging.d(TAG, "setStreamType() streamType = " + streamType);
		synchronized (lock) {
			// Used by the next handlePlay only.
			this.streamType = streamType;
		}
	}

	/**
	 * 判断是否播放
	 * @return
	 */
	public boolean isPlaying() {
		Logging.d(TAG, "isPlaying()");
		synchronized (lock) {
			// Needs both a non-IDLE state and MediaPlayer.isPlaying, so a paused or preparing
			// player reports false.
			return getState() != PlayerState.IDLE && getMediaPlayer() != null && getMediaPlayer().isPlaying();
		}
	}

	/**
	 * 获取播放音频的总时长
	 */
	public int getMediaDuration() {
		// Returns 0 when there is no player or it is not prepared yet.
		int duration = 0;
		synchronized (lock) {
			if (getState() == PlayerState.IDLE) {
				Logging.d(TAG, "getMediaDuration() mediaState = IDLE");
			}
			if (getMediaPlayer() == null) {
				Logging.d(TAG, "getMediaDuration() mediaPlayer is empty");
			} else if (prepared) {
				// getDuration is read only after onPrepared, because MediaPlayer has no valid
				// duration before preparation.
				duration = getMediaPlayer().getDuration();
			}
		}
		Logging.d(TAG, "getMediaDuration() duration = " + duration);
		return duration;
	}

	/**
	 * A volatile read without lock; true from onPrepared until the player is replaced, handlePlay
	 * resets it, or an error occurs.
	 */
	public boolean isPrepared() {
		return prepared;
	}

	/**
	 * 获取当前播放进度
	 */
	public int getCurrentPosition() {
		int position = 0;
		Logging.d(TAG, "getCurrentPosition()");
		synchronized (lock) {
			// Zero is returned while IDLE or before any MediaPlayer exists.
			if (getState() != PlayerState.IDLE && getMediaPlayer() != null) {
				position = getMediaPlayer().getCurrentPosition();
			}
		}
		return position;
	}

}
