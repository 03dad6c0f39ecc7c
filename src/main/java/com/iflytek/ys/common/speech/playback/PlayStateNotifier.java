/*
 * Static helpers that log each play event and forward it to a PlayStateListener, doing nothing
 * when the listener is null. The listener runs on whatever thread calls the helper; in
 * SpeechAudioPlayer that is the player's handler thread.
 */
package com.iflytek.ys.common.speech.playback;

import com.iflytek.ys.core.util.log.Logging;

class PlayStateNotifier
{
    private static final String TAG = "PlayStateListenerNotifier";
    private static final boolean LOG_ENABLED = true;

    static void notifyPlayBegin(final PlayStateListener listener)
    {
        Logging.d(TAG, "notifyPlayBegin()| listener= " + listener);
        if (null == listener)
        {
            return;
        }
        listener.onPlayBegin();
    }

    /**
     * In SpeechAudioPlayer, trunkIndex receives a character index from PlayProgressCalculator and
     * totalTrunkCount receives the audio data's end position.
     */
    static void notifyPlayProgress(final PlayStateListener listener, int trunkIndex, int totalTrunkCount)
    {
        Logging.d(TAG, "notifyPlayProgress() index = " + trunkIndex + ", endPos= " + totalTrunkCount);
        if (null == listener)
        {
            return;
        }
        listener.onPlayProgress(trunkIndex, totalTrunkCount);
    }

    static void notifyPlayPaused(final PlayStateListener listener)
    {
        Logging.d(TAG, "notifyPlayPaused()| listener= " + listener);
        if (null == listener)
        {
            return;
        }
        listener.onPlayPaused();
    }

    static void notifyPlayResumed(final PlayStateListener listener)
    {
        Logging.d(TAG, "notifyPlayResumed()| listener= " + listener);
        if (null == listener)
        {
            return;
        }
        listener.onPlayResumed();
    }

    static void notifyPlayInterrupted(final PlayStateListener listener)
    {
        Logging.d(TAG, "notifyPlayInterrupted()| listener= " + listener);
        if (null == listener)
        {
            return;
        }
        listener.onPlayInterrupted();
    }

    /**
     * errorCode is passed through unchanged; SpeechAudioPlayer sends "000000" unless setErrorCode
     * changed it after start.
     */
    static void notifyPlayCompleted(final PlayStateListener listener, String errorCode)
    {
        Logging.d(TAG, "notifyPlayCompleted()| listener= " + listener + " errorCode= " + errorCode);
        if (null == listener)
        {
            return;
        }
        listener.onPlayCompleted(errorCode);
    }
}
