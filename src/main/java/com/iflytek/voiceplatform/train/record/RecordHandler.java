/*
 * Runs on the recorder's HandlerThread looper and turns message codes into AudioRecorder calls: 1
 * begins a recording from a RecordRequest, 2 stops it, and 3 appends a chunk of PCM bytes. Because
 * one looper handles them in order, writes never overlap a begin or stop.
 */
package com.iflytek.voiceplatform.train.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.ys.core.util.log.Logging;

class RecordHandler extends Handler {
    final AudioRecorder recorder;

    RecordHandler(AudioRecorder recorder, Looper looper) {
        super(looper);
        this.recorder = recorder;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch(message.what) {
            case 1:
                RecordRequest request = (RecordRequest)message.obj;
                this.recorder.handleBeginRecord(request.recordId, request.filePath, request.listener);
                break;
            case 2:
                this.recorder.handleStopRecord();
                break;
            case 3:
                Logging.d("AudioRecord", "MSG_APPEND_DATA");
                // Code 3 with a payload that is not a byte array is ignored.
                if (message.obj instanceof byte[]) {
                    this.recorder.appendData((byte[])message.obj);
                }
        }

    }
}
