/*
 * Records microphone PCM into a WAV file on a dedicated HandlerThread. beginRecord and stopRecord
 * only post messages, and RecordHandler runs handleBeginRecord, appendData and handleStopRecord on
 * that thread in queue order. Audio chunks from AudioRecordCallback arrive the same way, so every
 * chunk queued before a stop is written before the file is closed. resetRecord instead works on
 * the caller's thread and discards queued messages. Results reach the listener through
 * RecordNotifier with string error codes.
 */
package com.iflytek.voiceplatform.train.record;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.iflytek.voiceplatform.base.audio2.PcmAudioRecorderHelper;
import com.iflytek.voiceplatform.base.audio2.RecordCallback;
import com.iflytek.ys.core.util.log.Logging;

public class AudioRecorder {
    private static final String TAG = "AudioRecord";
    private static final int MSG_BEGIN = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_APPEND_DATA = 3;
    private final Context context;
    private RecordHandler handler;
    /**
     * Set by stopRecord and resetRecord on the caller's thread and read in AudioRecordCallback to
     * stop queuing chunks.
     */
    boolean stopRequested = false;
    private AudioFileWriter fileWriter;
    private AudioFile audioFile;
    private RecordCallback callback = new AudioRecordCallback(this);
    PcmAudioRecorderHelper recorder;
    String recordId;
    AudioRecordListener listener;

    public AudioRecorder(Context context) {
        this.context = context;


        this.recorder = new PcmAudioRecorderHelper(context);

        HandlerThread handlerThread = new HandlerThread("AudioRecord");
        // Thread priority 6 is one above Thread.NORM_PRIORITY.
        handlerThread.setPriority(6);
        handlerThread.start();
        this.handler = new RecordHandler(this, handlerThread.getLooper());
        this.fileWriter = new AudioFileWriter();
    }

    private void sendEmptyMessage(int what) {
        Message message = this.handler.obtainMessage();
        message.what = what;
        this.handler.sendMessage(message);
    }

    final void sendMessage(int what, Object object) {
        Message message = this.handler.obtainMessage();
        message.what = what;
        message.obj = object;
        this.handler.sendMessage(message);
    }

    void appendData(byte[] data) {
        if (this.fileWriter != null) {
            this.fileWriter.write(data);
        }

    }

    final void handleBeginRecord(String recordId, String filePath, AudioRecordListener listener) {
        Logging.d("AudioRecord", "handleMsgAudioBegin recordId= " + recordId);
        this.recordId = recordId;
        this.listener = listener;
        this.recorder.prepare(this.callback);
        // A start time of 0 or less from the helper after prepare is taken as a failed recorder
        // and reported as 608.
        if (this.recorder.getStartTime() <= 0L) {
            Logging.d("AudioRecord", "handleMsgAudioBegin()| createRecorder error");
            RecordNotifier.notifyError(this.listener, recordId, "608");
        } else {
            // Files are always written at 16000 Hz; a null filePath makes open throw instead of
            // returning null.
            this.audioFile = this.fileWriter.open(filePath, 16000);
            if (this.audioFile == null) {
                RecordNotifier.notifyError(this.listener, recordId, "610");
            } else if (this.recorder.startRecording()) {
                RecordNotifier.notifyBegin(this.listener, recordId);
            } else {
                RecordNotifier.notifyError(this.listener, recordId, "608");
            }

        }
    }

    final void release() {
        Logging.d("AudioRecord", "release()");
        this.stopRequested = false;
        this.listener = null;
        this.recorder.releaseRecorder();
        this.audioFile = null;
        this.recordId = null;
    }

    final void handleStopRecord() {
        Logging.d("AudioRecord", "handleMsgAudioStop");
        // Any bytes still held by the helper are appended before close, so the header sizes
        // include them.
        byte[] data = this.recorder.readData();
        if (data != null) {
            this.appendData(data);
        }

        if (this.fileWriter == null) {
            RecordNotifier.notifyError(this.listener, this.recordId, "609");
        } else {
            this.fileWriter.close();
            if (this.audioFile == null) {
                RecordNotifier.notifyError(this.listener, this.recordId, "609");
            } else {
                // Notified before release(), which nulls listener and recordId.
                RecordNotifier.notifyStop(this.listener, this.recordId, this.audioFile.getFilePath());
            }

            this.release();
        }
    }

    public void stopRecord() {
        Logging.d("AudioRecord", "stopRecord()");
        // Setting the flag first stops the callback from queuing more chunks; chunks already
        // queued are ahead of this stop message and still get written.
        this.stopRequested = true;
        this.sendEmptyMessage(2);
    }

    public void beginRecord(String recordId, String filePath, AudioRecordListener listener) {
        Logging.d("AudioRecord", "beginRecord()| id= " + recordId);
        this.stopRequested = false;
        this.sendMessage(1, new RecordRequest(recordId, filePath, listener));
    }

    public void resetRecord() {
        Logging.d("AudioRecord", "resetRecord()");
        this.stopRequested = true;
        // Drops queued chunks and any pending begin or stop, so queued audio is lost rather than
        // written.
        this.handler.removeCallbacksAndMessages(null);
        if (this.recorder.isRecording()) {
            // The header is patched with what was written so far, and the listener gets onCancel
            // rather than onStop.
            this.fileWriter.close();
            RecordNotifier.notifyCancel(this.listener, this.recordId);
        }

        this.release();
    }

    public boolean isRecording() {
        return this.recorder == null ? false : this.recorder.isRecording();
    }
}
