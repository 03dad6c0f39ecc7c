/*
 * Plays one local or remote audio source at a time through a lazily created MediaPlayer. It tracks
 * its own PlayState value and reports start, buffering, completion, errors and state changes to an
 * optional OnPlayerListener. play resets the player, sets the source and prepares asynchronously;
 * playback starts in the prepared callback. Focus is requested as GAIN_TRANSIENT on play and
 * resume, and abandoned on pause, stop, release, error and non-looping completion. A private focus
 * listener pauses on transient loss, resumes on gain and stops on permanent loss.
 */
package com.iflytek.lab.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.Logging;

import java.io.IOException;

/**
 * 不缓存的播放器，支持远程音频和本地音频播放
 * 
 */
public class PureAudioPlayer {
	private static final String TAG = "PureAudioPlayer";
	private MediaPlayer mMediaPlayer;
	private OnPlayerListener mPlayerListener;
	private AudioManager mAudioManager;
	private int mPlayState = PlayState.STATE_UNINIT;
	// 当前音频
	private String mPlayUrl;

	public PureAudioPlayer() {
		mAudioManager = (AudioManager)IflyApplication.getApp().getSystemService(Context.AUDIO_SERVICE);
	}

	public static interface OnPlayerListener {
		/**
		 * 播放器开始回调
		 * @param mp
		 */
		void onStart(MediaPlayer mp);

		/**
		 * 播放器加载数据失败
		 * @param mp
		 * @param what
		 * @param extra
		 */
		void onError(MediaPlayer mp, int what, int extra);

		/**
		 * 播放器加载数据状态回调
		 * @param mp
		 * @param percent 加载的数据所占总数据的百分比
		 */
		void onBuffer(MediaPlayer mp, int percent);

		/**
		 * 播放器完成回调
		 * @param mp
		 */
		void onComplete(MediaPlayer mp);

		/**
		 * 播放器状态改变回调
		 * @param mp
		 * @param oldState 原状态
		 * @param newState 当前状态
		 * @see {@link PlayState}
		 */
		void onStateChange(MediaPlayer mp, int oldState, int newState);
	}

	/**
	 * 设置监听器
	 * 
	 * @param playerListener
	 *            遵循{@link OnPlayerListener}协议的实例对象。
	 */
	public void setPlayerListener(OnPlayerListener playerListener) {
		this.mPlayerListener = playerListener;
	}

	/**
	 * 开始播放
	 *
	 * @param url
	 *            媒体文件本地或网络地址
	 */
	public void play(final String url) {
		// The callbacks are attached once, when the MediaPlayer is created; later play calls reuse
		// them.
		if(mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Logging.d(TAG,"缓冲结束，开始播放："+url);
					// State becomes PLAYING before start(), so a listener's onStateChange sees
					// PLAYING before onStart arrives.
					setPlayState(PlayState.STATE_PLAYING);
					mMediaPlayer.start();
					if(mPlayerListener!=null){
						mPlayerListener.onStart(mMediaPlayer);
					}
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Logging.e(TAG,"加载资源失败：what="+what+", extra="+extra);
					if(mPlayerListener!=null){
						mPlayerListener.onError(mMediaPlayer, what, extra);
					}
					abandonAudioFocus();
					// Returning true marks the error as handled, so MediaPlayer does not follow it
					// with an OnCompletion call.
					return true;
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Logging.d(TAG,"播放结束");
					setPlayState(PlayState.STATE_PLAY_COMPLETE);
					if(mPlayerListener!=null){
						mPlayerListener.onComplete(mMediaPlayer);
					}
					if(!mMediaPlayer.isLooping()){
						abandonAudioFocus();
					}
				}
			});
			mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					if(mPlayerListener!=null){
						mPlayerListener.onBuffer(mMediaPlayer,percent);
					}
				}
			});
		}
		try {
			// Focus is requested before reset and setDataSource, so it is held even when
			// setDataSource throws; the catch below gives it back.
			requestAudioFocus();
			Logging.d(TAG,"正在缓冲："+url);
			mMediaPlayer.reset();
			mPlayUrl = url;
			mMediaPlayer.setDataSource(url);
			setPlayState(PlayState.STATE_PREPARE);
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			if(mPlayerListener!=null){
				// An IOException from setDataSource is reported through the same onError callback
				// as MediaPlayer errors, as MEDIA_ERROR_UNKNOWN with extra 0.
				mPlayerListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			abandonAudioFocus();
		}
	}

	/**
	 * 请求音频焦点，在播放器正式开始前调用。
	 */
	private void requestAudioFocus() {
		// The listener field is assigned by its initializer during construction, so in practice
		// only a null mAudioManager skips the request.
		if(mAudioManager != null && mAudioFocusChangeListener != null) {
			int result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			// The grant result is only logged; preparation goes ahead even if focus is refused.
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Logging.d(TAG,"请求音频焦点成功");
			}
		}
	}
	
	/**
	 * 放弃音频焦点
	 */
	private void abandonAudioFocus() {
		if(mAudioManager != null && mAudioFocusChangeListener != null) {
			Logging.d(TAG,"主动放弃音频焦点");
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		}
	}

	/**
	 * 判断是否正在播放
	 */
	public boolean isPlaying(){
		return mPlayUrl != null && mMediaPlayer != null && mPlayState == PlayState.STATE_PLAYING;
	}

	/**
	 * 判断是否正在加载数据
	 */
	public boolean isPreparing(){
		return mPlayUrl != null && mMediaPlayer != null && mPlayState == PlayState.STATE_PREPARE;
	}

	/**
	 * 是否是暂停状态
	 */
	public boolean isPaused(){
		return mPlayUrl != null && mPlayState == PlayState.STATE_PAUSED;
	}

	public void pause(){
		if(mMediaPlayer != null) {
			try {
				if (mPlayState == PlayState.STATE_PLAYING) {
					// Focus is given up on pause, so no later gain event reaches the focus
					// listener, and a user pause lasts until resume is called.
					abandonAudioFocus();
					mMediaPlayer.pause();
					setPlayState(PlayState.STATE_PAUSED);
				}
			} catch (Exception ignore) {}
		}
	}

	public void resume(){
		if(mMediaPlayer != null) {
			try {
				// Any state other than PLAYING requests focus and continues. PAUSED restarts the
				// current player in place, while STOPPED, PLAY_COMPLETE, PREPARE or UNINIT replay
				// mPlayUrl from the start through play. After release mMediaPlayer is null, so
				// resume does nothing.
				if (mPlayState != PlayState.STATE_PLAYING) {
					requestAudioFocus();
					if (mPlayState == PlayState.STATE_PAUSED) {
						mMediaPlayer.start();
						setPlayState(PlayState.STATE_PLAYING);
					} else {
						play(mPlayUrl);
					}
				}
			} catch (Exception ignore) {}
		}
	}

	public void stop(){
		if(mMediaPlayer != null) {
			try {
				abandonAudioFocus();
				mMediaPlayer.stop();
				setPlayState(PlayState.STATE_STOPPED);
			} catch (Exception ignore) {}
		}
	}

	public void release(){
		if(mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				abandonAudioFocus();
				// State returns to UNINIT and the released MediaPlayer reference is cleared, so the
				// next play creates a new one.
				setPlayState(PlayState.STATE_UNINIT);
				mMediaPlayer = null;
			} catch (Exception ignore) {}
		}
	}

	/**
	 * 获取播放状态
	 * @see PlayState
	 */
	public int getPlayState(){
		return mPlayState;
	}

	/**
	 * 设置播放状态
	 * @param newState
	 */
	private void setPlayState(int newState){
		// Setting the same state twice, for example PLAYING to PLAYING, produces no callback and
		// no log line.
		if(mPlayState!=newState){
			int oldState = mPlayState;
			mPlayState = newState;
			if(mPlayerListener != null){
				mPlayerListener.onStateChange(mMediaPlayer, oldState, newState);
				Logging.d(TAG,"播放器状态发生变化，状态："+getPlayState(oldState)+"，新状态："+getPlayState(newState));
			}
		}
	}

	/**
	 * Maps a state code to its constant name; any unknown code, for example 9, yields
	 * "STATE_UNINIT".
	 */
	public static String getPlayState(int state){
		switch(state){
			case PlayState.STATE_STOPPED:
				return "STATE_STOPPED";
			case PlayState.STATE_PLAY_COMPLETE:
				return "STATE_PLAY_COMPLETE";
			case PlayState.STATE_PREPARE:
				return "STATE_PREPARE";
			case PlayState.STATE_PLAYING:
				return "STATE_PLAYING";
			case PlayState.STATE_PAUSED:
				return "STATE_PAUSED";
			case PlayState.STATE_UNINIT:
			default:
				return "STATE_UNINIT";
		}
	}

	private AudioManager.OnAudioFocusChangeListener
			mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				Logging.d(TAG, "短暂丢失音频焦点，暂停播放器");
				// Focus is kept here so that the later gain event still reaches this listener.
				if (mMediaPlayer != null && mPlayState == PlayState.STATE_PLAYING) {
					try {
						mMediaPlayer.pause();
						setPlayState(PlayState.STATE_PAUSED);
					} catch (Exception ignore) {}
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				Logging.d(TAG, "重新获取到音频焦点，恢复播放");
				// GAIN and GAIN_TRANSIENT both call resume, while ducking and other codes are
				// ignored.
				resume();
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				Logging.d(TAG, "永久失去音频焦点，停止播放器");
				// stop gives up focus, so after a permanent loss playback returns only through an
				// explicit resume or play.
				stop();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
				Logging.d(TAG, "重新获取到音频焦点，恢复播放");
				resume();
			}
		}
	};
}
