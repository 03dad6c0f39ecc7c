/*
 * Wraps the platform AudioManager to request and abandon audio focus, and passes each focus change
 * the system reports to a replaceable FocusCallback. A volatile flag records whether focus counts
 * as held. Requesting sets the flag, and abandoning or a permanent loss clears it, so repeated
 * requests or abandons with no change in between are skipped. If the constructor got a null
 * context, every request and abandon does nothing.
 */
package com.iflytek.ys.common.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.iflytek.ys.core.util.log.Logging;

/**
 * 音频焦点控制
 */
public class AudioFocusController implements OnAudioFocusChangeListener {

    private static final String TAG = "FocusController";

    private AudioManager audioManager; // 声音管理器

    /**
     * Set once a request is issued and cleared by abandon or AUDIOFOCUS_LOSS; transient losses
     * leave it set.
     */
    private volatile boolean focusHeld;

    private FocusCallback focusCallback;

    public AudioFocusController(Context context) {
        // 获取声音管理器
        initAudioManager(context);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logging.d(TAG, "onAudioFocusChange | focusChange = " + focusChange);
        // Each listed platform focus code maps to one callback method; any other code is only
        // logged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Logging.d(TAG, "AUDIOFOCUS_GAIN");
                getFocusCallback().onGain();
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Logging.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                getFocusCallback().onGainTransientMayDuck();
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Logging.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                getFocusCallback().onGainTransient();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Logging.d(TAG, "AUDIOFOCUS_LOSS");
                getFocusCallback().onLoss();
                setFocusHeld(false);// 失去焦点后重置持有状态
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Logging.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                getFocusCallback().onLossTransientCanDuck();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Logging.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                getFocusCallback().onLossTransient();
                break;
        }
    }

    /**
     * 请求播放器焦点
     * 
     * @param streamType
     *            申请焦点的音频类型
     * @param durationHint
     *            短暂焦点还是长焦点（{@link AudioManager#AUDIOFOCUS_GAIN},
     *            {@link AudioManager#AUDIOFOCUS_GAIN_TRANSIENT}）
     */
    public void requestFocus(int streamType, int durationHint) {
        Logging.d(TAG, "requestFocus");
        if (audioManager == null) {
            return;
        }
        // Only the first call while not held reaches the platform; later calls return until
        // abandon or a permanent loss clears the flag.
        if (!isFocusHeld()) {
            audioManager.requestAudioFocus(this, streamType, durationHint);
            setFocusHeld(true);
        }
    }

    /**
     * Long-lived focus on the music stream.
     */
    public void requestDefaultFocus() {
        requestFocus(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 放弃播放器焦点
     * 
     * @param context
     */
    public void abandonFocus(Context context) {
        Logging.d(TAG, "abandonFocus");
        if (audioManager == null) {
            return;
        }
        // Abandons only when held, so a second call, or a call after AUDIOFOCUS_LOSS, does
        // nothing.
        if (isFocusHeld()) {
            audioManager.abandonAudioFocus(this);
            setFocusHeld(false);
        }
    }

    private boolean isFocusHeld() {
        return focusHeld;
    }

    private void setFocusHeld(boolean focusHeld) {
        this.focusHeld = focusHeld;
    }

    private void initAudioManager(Context context) {
        if (context == null) {
            return;
        }
        if (audioManager == null) {
            // Looked up through the application context; it stays null if the context was null,
            // which makes request and abandon no-ops.
            audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public FocusCallback getFocusCallback() {
        // When none is set, this returns a new no-op callback on each call, so the dispatch in
        // onAudioFocusChange needs no null check.
        return focusCallback == null ? new FocusCallback() : focusCallback;
    }

    public void setFocusCallback(FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    /**
     * 焦点回调
     */
    public static class FocusCallback {
        /**
         * Every method has an empty body, so a subclass overrides only the events it handles.
         */
        public void onGain() {
        }

        public void onGainTransientMayDuck() {
        }

        public void onGainTransient() {
        }

        public void onLoss() {
        }

        public void onLossTransientCanDuck() {
        }

        public void onLossTransient() {
        }
    }

}
