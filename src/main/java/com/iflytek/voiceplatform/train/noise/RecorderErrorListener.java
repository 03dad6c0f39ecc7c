/*
 * Logs a MediaRecorder error and forwards it as onNoiseError to NoiseChecker's current callback.
 * It neither stops the recorder nor clears NoiseChecker's state, so stopRecord is still needed.
 */
package com.iflytek.voiceplatform.train.noise;

import android.media.MediaRecorder;

import com.iflytek.ys.core.util.log.Logging;

final class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    RecorderErrorListener() {
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Logging.d("PhoneStateMonitor", "MediaRecorder onError() | what = " + what + ", extra = " + extra);
        if (NoiseChecker.listener != null) {
            NoiseChecker.listener.onNoiseError();
        }
    }
}
