/*
 * Carries beginRecord's arguments as a message payload so handleBeginRecord receives them on the
 * recording thread.
 */
package com.iflytek.voiceplatform.train.record;

class RecordRequest {
    final String recordId;
    public String filePath;
    final AudioRecordListener listener;

    RecordRequest(String recordId, String filePath, AudioRecordListener listener) {
        this.recordId = recordId;
        this.filePath = filePath;
        this.listener = listener;
    }
}
