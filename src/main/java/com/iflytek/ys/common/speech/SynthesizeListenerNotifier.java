/*
 * Static helpers that turn synthesizer events into ISynthesizeListener calls. Each logs its
 * arguments while LOG_ENABLED is true, then invokes the matching listener method only when the
 * listener is non-null, so a null listener gets logging alone. The cache-named methods map to the
 * listener's buffer callbacks and the play-named ones to its play callbacks, passing the
 * synthesize id through unchanged.
 */
package com.iflytek.ys.common.speech;

import com.iflytek.ys.common.speech.interfaces.ISynthesizeListener;
import com.iflytek.ys.core.util.log.Logging;

class SynthesizeListenerNotifier {
    private static final String TAG = "SPEECH_SynthesizeListenerNotifier";
    /**
     * Compile-time switch; while true, every notification is logged before delivery.
     */
    private static final boolean LOG_ENABLED = true;

    /**
     * Reaches the listener as onStart, marking the start of buffering.
     */
    static void notifyCacheBegin(ISynthesizeListener listener, long synthesizeId) {
        if (LOG_ENABLED) {
            Logging.d(TAG, "notifyCacheBegin()| listener = " + listener + " synthesizeId= " + synthesizeId);
        }
        if (null != listener) {
            listener.onStart(synthesizeId);
        }
    }

    /**
     * Only the length of the first audio block is logged, 0 when it is null. The audio bytes are
     * not passed on; the listener gets only the id and the session.
     */
    static void notifyFirstDataArrived(ISynthesizeListener listener, long synthesizeId, String sessionID, byte[] firstAudio) {
        if (LOG_ENABLED) {
            Logging.d(TAG, "notifyFirstDataArrived()| listener = " + listener + " synthesizeId= " + synthesizeId + " sessionId= " + sessionID + " firstData= " + (null != firstAudio ? firstAudio.length : 0));
        }
        if (null != listener) {
            listener.onBufferStarted(synthesizeId, sessionID);
        }
    }

    /**
     * endPosInBuffer is the end position of the latest buffered chunk and is forwarded together
     * with the engine encoding.
     */
    static void notifyCacheProgress(ISynthesizeListener listener, long synthesizeId, String encoding, int endPosInBuffer) {
        if (LOG_ENABLED) {
            Logging.d(TAG, "notifyCacheProgress()| listener = " + listener + " synthesizeId= " + synthesizeId + " progress= " + endPosInBuffer);
        }
        if (null != listener) {
            listener.onBufferProgress(synthesizeId, encoding, endPosInBuffer);
        }
    }

    /**
     * errorCode is the engine's end code; SpeakSynthesizer treats 000000 as a normal finish.
     */
    static void notifyCacheComplete(ISynthesizeListener listener, long synthesizeId, String errorCode) {
        if (LOG_ENABLED) {
            Logging.d(TAG, "notifyCacheComplete()| listener = " + listener + " synthesizeId= " + synthesizeId + " errorCode= " + errorCode);
        }
        if (null != listener) {
            listener.onBufferCompleted(synthesizeId, errorCode);
        }
    }

    static void notifyPlayBegin(ISynthesizeListener listener, long synthesizeId) {
        if (LOG_ENABLED) {
            Logging.d(TAG, "notifyPlayBegin()| listener = " + listener + " synthesizeId= " + synthesizeId);
        }
        if (null != listener) {
            listener.onPlayStarted(synthesizeId);
        }
    }

    /**
     * endPosInPlayer is the playback position and endPosInBuffer the buffered end, passed to the
     * listener in that order.
     */
    static void notifyPlayProgress(ISynthesizeListener listener, long synthesizeId, String encoding, int endPosInPlayer, int endPosInBuffer) {
        if (LOG_ENABLED) {
            Logging.d(TAG, "notifyPlayProgress()| listener = " + listener + " synthesizeId= " + synthesizeId + " index = " + endPosInPlayer + " endPos= " + endPosInBuffer);
        }

        if (null != listener) {
            listener.onPlayProgress(synthesizeId, encoding, endPosInPlayer, endPosInBuffer);
        }
    }

    static void notifyPlayPaused(ISynthesizeListener listener, long synthesizeId) {
        if (LOG_ENABLED) {
            Logging.d(TAG, "notifyPlayPaused()| listener = " + listener + " synthesizeId= " + synthesizeId);
        }
        if (null != listener) {
            listener.onPlayPaused(synthesizeId);
        }
    }

    static void notifyPlayResumed(ISynthesizeListener listener, long synthesizeId) {
        if (LOG_ENABLED) {
            Logging.d(TAG, "notifyPlayResumed()| listener = " + listener + " synthesizeId= " + synthesizeId);
        }
        if (null != listener) {
            listener.onPlayResumed(synthesizeId);
        }
    }

    /**
     * Sent when stopSpeak ends a session.
     */
    static void notifyPlayInterrupted(ISynthesizeListener listener, long synthesizeId) {
        if (LOG_ENABLED) {
            Logging.d(TAG, "notifyPlayInterrupted()| listener = " + listener + " synthesizeId= " + synthesizeId);
        }
        if (null != listener) {
            listener.onPlayInterrupted(synthesizeId);
        }
    }

    /**
     * Also used for early failures in speak, where the id is INVALID_ID.
     */
    static void notifyPlayCompleted(ISynthesizeListener listener, long synthesizeId, String errorCode) {
        if (LOG_ENABLED) {
            Logging.d(TAG, "notifyPlayCompleted()| listener = " + listener + " synthesizeId= " + synthesizeId + " errorCode= " + errorCode);
        }
        if (null != listener) {
            listener.onPlayCompleted(synthesizeId, errorCode);
        }
    }

}
