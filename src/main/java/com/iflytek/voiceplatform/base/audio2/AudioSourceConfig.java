/*
 * Gives the recording source, which is always the device microphone.
 */
package com.iflytek.voiceplatform.base.audio2;

import android.media.MediaRecorder;

/**
 * 录音使用的音频源。
 */
class AudioSourceConfig {

    /** 麦克风 */
    static int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }
}
