/*
 * Turns focus events from its own FocusController into automatic pause and resume calls on an
 * AutoResumeHandler. A focus loss pauses only a player that the handler reports as not idle and
 * playing, and records that in mAutoPaused. A later gain resumes only when that record is set, so
 * playback paused by the user stays paused. The ducking callbacks are not overridden and keep the
 * base class's empty behaviour.
 */
package com.iflytek.lab.player;

import android.content.Context;

import com.iflytek.lab.util.Logging;

/**
 * 播放器自动恢复播放帮助类
 * 
 */
public class PlayerAutoResumeHelper extends FocusController.FocusChangeListener {
	private final static String TAG = "PlayerAutoResumeHelper";
	private AutoResumeHandler mAutoResumeHandler;
	private FocusController mFocusController;
	/**
	 * Set by requestFocus and the gain callbacks, cleared by cancelFocus and the loss callbacks,
	 * and read only through hasFocus.
	 */
	private boolean mHasFocus;
	private boolean mAutoPaused;

	public PlayerAutoResumeHelper(Context context) {
		mFocusController = new FocusController(context);
		mFocusController.setFocusChangeListener(this);
	}

	// 自动恢复播放
	private void autoResume() {
		Logging.d(TAG, "autoResume()");
		// The record is cleared before resuming, so a second gain event in a row does not resume
		// twice.
		if (mAutoPaused) {
			mAutoPaused = false;
			getAutoResumeHandler().autoResume();
			Logging.d(TAG, "autoResume() auto resumed");
		} else {
			Logging.d(TAG, "autoResume() not auto paused, ignore");
		}
	}

	// 自动暂停播放
	private void autoPause() {
		Logging.d(TAG, "autoPause()");
		// With no handler set, the fallback reports isPlaying false, so nothing is auto-paused and
		// therefore nothing is auto-resumed.
		if (!getAutoResumeHandler().isIdle() && getAutoResumeHandler().isPlaying()) {
			mAutoPaused = true;
			getAutoResumeHandler().autoPause();
			Logging.d(TAG, "autoPause() auto paused");
		} else {
			Logging.d(TAG, "autoPause() player is paused by user, ignore");
		}
	}

	@Override
	public void onFocusGain() {
		Logging.d(TAG, "onFocusGain()");
		autoResume();
		// autoResume runs before the flag flips, so during the handler's autoResume, hasFocus()
		// still reports the earlier value.
		setHasFocus(true);
	}

	@Override
	public void onFocusGainTransient() {
		Logging.d(TAG, "onFocusGainTransient()");
		autoResume();
		setHasFocus(true);
	}

	@Override
	public void onFocusLoss() {
		Logging.d(TAG, "onFocusLoss()");
		autoPause();
		setHasFocus(false);
	}

	@Override
	public void onFocusLossTransient() {
		Logging.d(TAG, "onFocusLossTransient()");
		autoPause();
		setHasFocus(false);
	}

	/**
	 * 请求音频焦点，在播放器正式开始前调用。
	 */
	public void requestFocus() {
		Logging.d(TAG, "requestFocus()");
		mFocusController.requestFocus();
		// Clearing the record here stops a pause left over from an earlier session from triggering
		// a resume on the next gain.
		mAutoPaused = false;
		setHasFocus(true);
	}

	/**
	 * 关闭音频焦点，在播放器退出前调用。
	 */
	public void cancelFocus() {
		Logging.d(TAG, "cancelFocus()");
		mFocusController.abandonFocus();
		setHasFocus(false);
	}

	public boolean hasFocus() {
		return mHasFocus;
	}

	public void setHasFocus(boolean hasFocus) {
		this.mHasFocus = hasFocus;
	}

	private AutoResumeHandler getAutoResumeHandler() {
		return mAutoResumeHandler != null ? mAutoResumeHandler : new AutoResumeHandler() {
			
			@Override
			public void autoResume() {
			}
			
			@Override
			public void autoPause() {
			}

			@Override
			public boolean isIdle() {
				return false;
			}

			@Override
			public boolean isPlaying() {
				return false;
			}
		};
	}

	/**
	 * 自动恢复播放处理器。
	 * 
	 */
	public static abstract class AutoResumeHandler {
		public abstract void autoResume();

		public abstract void autoPause();
		
		public abstract boolean isIdle();
		
		public abstract boolean isPlaying();
	}

	public void setAutoResumeHandler(AutoResumeHandler autoResumeHandler) {
		this.mAutoResumeHandler = autoResumeHandler;
	}


}
