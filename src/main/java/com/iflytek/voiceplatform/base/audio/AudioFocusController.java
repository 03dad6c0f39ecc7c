/*
 * Wraps the system AudioManager so callers can request and abandon audio focus, and forwards each
 * focus change the system reports to an AudioFocusHandler. A volatile flag records whether focus
 * is held. requestFocus sets it after asking the AudioManager, abandonFocus clears it, and a full
 * AUDIOFOCUS_LOSS also clears it. Because of this flag, a second request is ignored until
 * abandonFocus runs or a full loss arrives, and abandonFocus does nothing unless a request was
 * made first.
 */
package com.iflytek.voiceplatform.base.audio;

import android.content.Context;
import android.media.AudioManager;

import com.iflytek.ys.core.util.log.Logging;

public class AudioFocusController implements AudioManager.OnAudioFocusChangeListener {

    private static final String LOG_TAG = "FocusController";

    private AudioManager audioManager;

    /**
     * Written by the caller's thread in request/abandon and by onAudioFocusChange on a full loss;
     * volatile makes each thread read the latest value.
     */
    private volatile boolean focusActive;

    private AudioFocusHandler callback;

    public AudioFocusController(Context context) {
        initAudioManager(context);
    }

    private void setActive(boolean active) {
        focusActive = active;
    }

    /**
     * Only the first non-null context sets the manager. A null context leaves audioManager null,
     * and then requestFocus and abandonFocus do nothing.
     */
    private void initAudioManager(Context context) {
        if (context != null && audioManager == null) {
            // The application context is used, so the manager does not keep the passed context
            // alive.
            audioManager = (AudioManager) context.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * 判断是否已经获得焦点.
     *
     * @return true 已经获得焦点, false 未获得焦点
     */
    private boolean isActive() {
        return focusActive;
    }

    /**
     * 请求默认焦点.
     */
    public void requestDefaultFocus() {
        requestFocus(AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 请求焦点.
     *
     * @param streamType 流类型
     * @param focusGain 焦点类型
     */
    public void requestFocus(int streamType, int focusGain) {
        Logging.d(LOG_TAG, "requestFocus");
        // Skips the request when focus is already marked active, so repeated calls register this
        // listener once.
        if (audioManager != null && !isActive()) {
            audioManager.requestAudioFocus(this, streamType, focusGain);
            // The flag is set right after the call, whatever requestAudioFocus returns.
            setActive(true);
        }
    }

    /**
     * 放弃焦点.
     *
     * @param context context
     */
    public void abandonFocus(final Context context) {
        Logging.d(LOG_TAG, "abandonFocus");
        // Abandons only when a request is recorded; after a full loss the flag is already false,
        // so this call does nothing.
        if (audioManager != null && isActive()) {
            audioManager.abandonAudioFocus(this);
            setActive(false);
        }
    }

    public void setCallback(AudioFocusHandler callback) {
        this.callback = callback;
    }

    public AudioFocusHandler getCallback() {
        // With no handler set, each call creates a new AudioFocusHandler, so nothing is kept
        // between focus events.
        return callback != null ? callback : new AudioFocusHandler();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logging.d(LOG_TAG, "onAudioFocusChange | focusChange = " + focusChange);
        // Any value not listed below reaches no case and triggers no callback.
        switch (focusChange) {
            // 重新获得焦点
            case AudioManager.AUDIOFOCUS_GAIN:
                Logging.d(LOG_TAG, "AUDIOFOCUS_GAIN");
                getCallback().onFocusGain();
                break;

            // 暂时获取焦点
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Logging.d(LOG_TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                getCallback().onFocusGainTransient();
                break;

            // 暂时获取焦点，允许其他应用降低音量继续播放
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Logging.d(LOG_TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                getCallback().onFocusGainTransientMayDuck();
                break;

            // 短暂性丢失焦点
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Logging.d(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                getCallback().onFocusLossTransient();
                break;

            // 完全丢失焦点
            case AudioManager.AUDIOFOCUS_LOSS:
                Logging.d(LOG_TAG, "AUDIOFOCUS_LOSS");
                getCallback().onFocusLoss();
                // Only a full loss clears the flag. Transient losses keep it set, so requestFocus
                // will not ask again after them.
                setActive(false);
                break;

            // 短暂性丢失焦点，可降低音量继续播放
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Logging.d(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                getCallback().onFocusLossTransientCanDuck();
                break;
        }
    }

}
