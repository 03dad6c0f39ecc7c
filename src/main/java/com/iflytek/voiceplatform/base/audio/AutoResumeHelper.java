/*
 * Pauses and resumes a player as audio focus changes, while leaving any pause made by the user
 * alone. The constructor registers this helper as the focus controller's callback. Both kinds of
 * focus loss pause through the current PlayerControl and record that focus caused the pause. Both
 * kinds of focus gain resume only when that record is set. Callers request focus when playback
 * starts and abandon it when playback stops.
 */
package com.iflytek.voiceplatform.base.audio;

import android.content.Context;

import com.iflytek.ys.core.util.log.Logging;

/**
 * 使用{@code android.media.MediaPlayer}做播放器时，根据系统audio focus的变化自动暂停和恢复播放器。
 *
 */
public class AutoResumeHelper extends AudioFocusHandler {

    private static final String TAG = "PlayerAutoResumeHelper";

    private AudioFocusController focusManager;

    private PlayerControl playerControl;

    /**
     * Set only when a focus loss paused a playing player. It is cleared on auto resume and on
     * every requestFocus, so a later focus gain never undoes a pause the user made.
     */
    private boolean pausedByFocus;

    private Context context;

    public AutoResumeHelper(Context context) {
        this.focusManager = new AudioFocusController(context);
        this.focusManager.setCallback(this);
        this.context = context;
    }

    /**
     * 如果播放器在focus丢失时暂停，尝试恢复播放器。
     */
    private void resumeIfAutoPaused() {
        Logging.d(TAG, "autoResume()");
        if (this.pausedByFocus) {
            this.pausedByFocus = false;
            currentPlayerControl().resume();
            Logging.d(TAG, "autoResume() auto resumed");
        } else {
            Logging.d(TAG, "autoResume() not auto paused, ignore");
        }
    }

    /**
     * 当播放器未暂停且正在播放时，暂停播放器。
     */
    private void pauseIfFocusLost() {
        Logging.d(TAG, "autoPause()");
        // A player that is already paused or not playing is left as it is and the flag is not set,
        // so the next focus gain will not resume it.
        if (!currentPlayerControl().isPaused() && currentPlayerControl().isPlaying()) {
            this.pausedByFocus = true;
            currentPlayerControl().pause();
            Logging.d(TAG, "autoPause() auto paused");
        } else {
            Logging.d(TAG, "autoPause() player is paused by user, ignore");
        }
    }

    /**
     * 获取当前播放器控制器，未设置时返回默认实现
     */
    private PlayerControl currentPlayerControl() {
        // When no control has been set, a new fallback object wrapping this helper is built on
        // every call.
        return this.playerControl != null ? this.playerControl : new DefaultPlayerControl(this);
    }

    @Override
    public void onFocusGain() {
        Logging.d(TAG, "onFocusGain()");
        resumeIfAutoPaused();
    }

    public void setPlayerControl(PlayerControl playerControl) {
        this.playerControl = playerControl;
    }

    @Override
    public void onFocusGainTransient() {
        Logging.d(TAG, "onFocusGainTransient()");
        resumeIfAutoPaused();
    }

    @Override
    public void onFocusLoss() {
        Logging.d(TAG, "onFocusLoss()");
        pauseIfFocusLost();

    }

    @Override
    public void onFocusLossTransient() {
        Logging.d(TAG, "onFocusLossTransient()");
        pauseIfFocusLost();
    }

    /**
     * 在开始播放时主动请求audio focus
     */
    public void requestFocus() {
        Logging.d(TAG, "requestFocus()");
        this.focusManager.requestDefaultFocus();
        // Cleared after requesting focus, so a pause left over from an earlier session is not
        // resumed by the next focus gain.
        this.pausedByFocus = false;
    }

    /**
     * 在停止播放时主动释放audio focus
     */
    public void cancelFocus() {
        Logging.d(TAG, "cancelFocus()");
        this.focusManager.abandonFocus(context);
    }
}
