package com.iflytek.voiceplatform.base.audio2;

import android.os.Handler;
import android.os.Message;

/**
 * This is the handler to control asynchronous start and release.
 * 
 */
class RecorderHandler extends Handler {
    /**
     * Routes start and release onto the thread whose looper created the handler, keeping them in
     * posting order.
     */
    final PcmRecorder recorder;

    RecorderHandler(PcmRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void handleMessage(Message msg) {
        // Switch on the message types and call helper methods.
        switch (msg.what) {
        // Codes 0 and 1 match MSG_BEGIN_RECORDING and MSG_RELEASE_RECORDER in PcmRecorder.
        case 0: // begin recording
            recorder.beginRecording();
            break;

        case 1: // release recorder
            recorder.releaseRecorder();
            break;

        default:
            break;
        }
    }
}
