/*
 * Feeds PcmAudioRecorderHelper events into AudioRecorder. Each audio chunk is copied and posted as
 * an append message to the recording thread, unless a stop has been requested. onEnd is reported
 * as error 609, after which the recorder is released and checkRecordPermission is called.
 */
package com.iflytek.voiceplatform.train.record;

import com.iflytek.voiceplatform.base.audio2.RecordCallback;
import com.iflytek.ys.core.util.log.Logging;

class AudioRecordCallback implements RecordCallback {
    final AudioRecorder recorder;

    AudioRecordCallback(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onStart() {
        Logging.d("AudioRecord", "startReadData()");
    }

    @Override
    public void onAudioData(byte[] alData, int nLen) {
        Logging.d("AudioRecord", "hasRecordData()| len= " + nLen);
        if (this.recorder.stopRequested) {
            Logging.d("AudioRecord", "hasRecordData()| mStopRecFlag = true, not add data");
        } else {
            // Copying the first nLen bytes gives each queued message its own array, apart from the
            // buffer passed in.
            byte[] data = new byte[nLen];
            System.arraycopy(alData, 0, data, 0, nLen);
            this.recorder.sendMessage(3, data);
        }

    }

    @Override
    public void onEnd() {
        Logging.d("AudioRecord", "onError()");
        RecordNotifier.notifyError(this.recorder.listener, this.recorder.recordId, "609");
        this.recorder.release();
        this.recorder.recorder.checkRecordPermission();
    }
}
