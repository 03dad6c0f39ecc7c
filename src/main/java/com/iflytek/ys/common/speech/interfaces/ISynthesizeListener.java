/*
 * Callbacks for one speak request, keyed by its id, covering buffering progress and playback:
 * start, progress, completion with a reason, pause, resume and interruption.
 */
package com.iflytek.ys.common.speech.interfaces;

public interface ISynthesizeListener {

    void onStart(long id);

    void onBufferStarted(long id, String content);

    void onBufferProgress(long id, String content, int ts);

    void onBufferCompleted(long id, String content);

    void onPlayStarted(long id);

    void onPlayProgress(long id, String content, int ts, int pos);

    void onPlayCompleted(long id, String reason);

    void onPlayPaused(long id);

    void onPlayResumed(long id);

    void onPlayInterrupted(long id);
}
