/*
 * One-shot timer task, armed by beginRecording, that calls triggerRead once the timer's 80 ms
 * delay has passed; triggerRead starts nothing if a polling loop is already running.
 */
package com.iflytek.voiceplatform.base.audio2;

import com.iflytek.ys.core.util.log.Logging;

import java.util.TimerTask;

class ReadTimerTask extends TimerTask {
    final PcmRecorder recorder;

    ReadTimerTask(PcmRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        Logging.d("PcmRecorder", "startReadTimer");
        recorder.triggerRead();
    }
}
