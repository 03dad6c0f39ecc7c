/*
 * Forwards Android audio focus changes to a replaceable FocusChangeListener, and wraps requesting
 * and abandoning focus through the system AudioManager. A volatile flag records whether this
 * controller holds a request. requestFocus sets it, while abandonFocus and a permanent
 * AUDIOFOCUS_LOSS clear it, so repeated requests or abandons are skipped until the state flips.
 * With no listener set, each event goes to a fresh no-op listener and is dropped.
 */
package com.iflytek.lab.player;

import android.content.Context;
import android.media.AudioManager;

import com.iflytek.ys.core.util.log.Logging;

/**
 * 音频焦点控制器
 */
public class FocusController 
        implements AudioManager.OnAudioFocusChangeListener {
    // 日志TAG
    private static final String TAG = "FocusController";

    // 音频焦点管理
    private AudioManager mAudioManager;
    // 是否已请求音频焦点
    private volatile boolean mControlFlag;
    // 音频焦点监听器
    private FocusChangeListener mFocusChangeListener;

    /**
     * A null context leaves mAudioManager null, which turns both requestFocus and abandonFocus
     * into logging-only calls.
     */
    public FocusController(Context ctx) {
        initAudioManager(ctx);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logging.d(TAG, "onAudioFocusChange | focusChange = "
                + focusChange);

        // Only the six focus codes below are forwarded; any other value falls to default and is
        // ignored.
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            Logging.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
            getFocusChangeListener().onFocusLossTransient();
            break;
        case AudioManager.AUDIOFOCUS_GAIN:
            Logging.d(TAG, "AUDIOFOCUS_GAIN");
            getFocusChangeListener().onFocusGain();
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            Logging.d(TAG, "AUDIOFOCUS_LOSS");
            // A permanent loss is the only event that clears the flag, so the next requestFocus
            // asks the system again; transient losses keep it set, so abandonFocus still releases
            // the registration.
            getFocusChangeListener().onFocusLoss();

            // 重设音频焦点控制标记
            setRequestControlFlag(false);
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            Logging.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            // 需要减小音量
            getFocusChangeListener().onFocusLossTransientCanDuck();
            break;
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            Logging.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
            getFocusChangeListener().onFocusGainTransient();
            break;
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            Logging.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
            getFocusChangeListener().onFocusGainTransientMayDuck();
            break;
        default:
            break;
        }
    }

    public void requestFocus(int streamType, int durationHint) {
        Logging.d(TAG, "requestFocus");

        // The flag makes a repeat call a no-op: two requestFocus() calls in a row issue one system
        // request until abandonFocus or AUDIOFOCUS_LOSS resets it.
        if (mAudioManager != null 
                && !getRequestControlFlag()) {
            mAudioManager.requestAudioFocus(this,
                    streamType, durationHint);

            // The returned grant result is not read; the flag alone tracks that a request was
            // made.
            setRequestControlFlag(true);
        }
    }

    /**
     * 请求焦点。默认参数：STREAM_MUSIC, AUDIOFOCUS_GAIN。
     */
    public void requestFocus() {
        requestFocus(AudioManager.STREAM_MUSIC, 
                    AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 放弃焦点
     */
    public void abandonFocus() {
        Logging.d(TAG, "abandonFocus");

        // Abandoning only happens when a request is recorded, so calling this twice, or before any
        // request, touches nothing.
        if (mAudioManager != null 
                && getRequestControlFlag()) {
            mAudioManager.abandonAudioFocus(this);

            // 重设音频焦点控制标记
            setRequestControlFlag(false);
        }
    }

    /**
     * 是否已请求焦点
     */
    private boolean getRequestControlFlag() {
        return mControlFlag;
    }

    /**
     * 设置焦点获取与放弃标记
     * 
     * @param controlFlag
     */
    private void setRequestControlFlag(boolean controlFlag) {
        this.mControlFlag = controlFlag;
    }

    /**
     * 初始化音频管理类
     * 
     * @param ctx
     */
    private void initAudioManager(Context ctx) {
        // The lookup goes through the application context and never replaces a manager that is
        // already set.
        if (ctx != null && mAudioManager == null) {
            mAudioManager = (AudioManager) ctx
                    .getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * 设置音频焦点监听器
     * 
     * @param focusChangeListener
     */
    public void setFocusChangeListener(
            FocusChangeListener focusChangeListener) {
        this.mFocusChangeListener = focusChangeListener;
    }

    /**
     * 音频焦点监听器
     * 
     */
    public static class FocusChangeListener {
        /**
         * 音频焦点得到
         */
        public void onFocusGain() {
        }

        /**
         * 短暂得到音频焦点
         */
        public void onFocusGainTransient() {
        }

        /**
         * 短暂得到音频焦点，允许其他应用降低音量继续播放
         */
        public void onFocusGainTransientMayDuck() {
        }

        /**
         * 音频焦点短暂丢失，需要暂停播放
         */
        public void onFocusLossTransient() {
        }

        /**
         * 音频焦点短暂丢失，降低音量
         */
        public void onFocusLossTransientCanDuck() {
        }

        /**
         * 音频焦点丢失
         */
        public void onFocusLoss() {
        }
    }

    /**
     * While unset, each call returns a new empty listener, so state attached to the returned
     * object is lost; register one with setFocusChangeListener to receive events.
     */
    public FocusChangeListener getFocusChangeListener() {
        return mFocusChangeListener != null ? mFocusChangeListener
                : new FocusChangeListener();
    }
}
