/*
 * Polling loop that triggerRead submits to the executor. If the AudioRecord exists but is not
 * recording, it calls onEnd once. Otherwise it calls readAndDispatch under the shared LOCK, sleeps
 * 20 ms, and repeats until the record is released or stops. It clears reading at the end, so the
 * position listener resumes and a later triggerRead can start another loop.
 */
package com.iflytek.voiceplatform.base.audio2;

import android.media.AudioRecord;

class ReadRunnable implements Runnable {
    final PcmRecorder recorder;

    ReadRunnable(PcmRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        boolean stopped;
        synchronized (PcmRecorder.LOCK) {
            // A released recorder, whose audioRecord is null, counts as neither stopped nor
            // recording, so the run ends without calling onEnd.
            stopped = recorder.audioRecord != null && recorder.audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING;
        }
        if (stopped) {
            recorder.callback.onEnd();
        } else {
            boolean reading;
            synchronized (PcmRecorder.LOCK) {
                reading = recorder.audioRecord != null && recorder.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            }
            while (reading) {
                synchronized (PcmRecorder.LOCK) {
                    recorder.readAndDispatch();
                }
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    // 不处理
                }
                synchronized (PcmRecorder.LOCK) {
                    reading = recorder.audioRecord != null && recorder.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
                }
            }
        }
        recorder.reading = false;
    }
}
