package com.iflytek.voiceplatform.base.audio2;

import android.media.AudioRecord;

/**
 * Listener for the audio record object. In this method the reading method will be triggered
 * return back the data to the user.
 * 
 */
class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener {
    final PcmRecorder recorder;

    RecordPositionListener(PcmRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
        return;
    }

    @Override
    public void onPeriodicNotification(AudioRecord audioRecord) {
        if (recorder.audioRecord == null) {
            return;
        }
        // Skips this notification while the polling loop is active, so frames are not read twice.
        if (recorder.reading) {
            return;
        }
        synchronized (PcmRecorder.LOCK) {
            recorder.readAndDispatch();
        }
    }
}
