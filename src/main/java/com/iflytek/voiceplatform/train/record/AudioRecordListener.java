/*
 * Callbacks for one recording, each carrying the id passed to beginRecord; onStop also gets the
 * finished WAV path.
 */
package com.iflytek.voiceplatform.train.record;

public interface AudioRecordListener {
    void onBegin(String recordId);

    void onError(String recordId, String errorCode);

    void onCancel(String recordId);

    void onStop(String recordId, String filePath);
}
