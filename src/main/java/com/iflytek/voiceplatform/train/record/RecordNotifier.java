/*
 * Static helpers that call the matching AudioRecordListener method only when a listener is set, so
 * events after release() has nulled the listener are dropped. They run on the caller's thread,
 * which is the recording thread for begin and stop.
 */
package com.iflytek.voiceplatform.train.record;

class RecordNotifier {
    static void notifyBegin(AudioRecordListener listener, String recordId) {
        if (null != listener) {
            listener.onBegin(recordId);
        }
    }

    static void notifyError(AudioRecordListener listener, String recordId, String reason) {
        if (null != listener) {
            listener.onError(recordId, reason);
        }
    }

    static void notifyCancel(AudioRecordListener listener, String recordId) {
        if (null != listener) {
            listener.onCancel(recordId);
        }
    }

    static void notifyStop(AudioRecordListener listener, String recordId, String recordedFile) {
        if (null != listener) {
            listener.onStop(recordId, recordedFile);
        }
    }
}
