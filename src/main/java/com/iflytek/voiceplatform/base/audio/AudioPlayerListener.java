/*
 * Lists the playback events a player reports: preparation, errors by code, progress with position
 * and duration, buffering, completion, and the stop, pause, resume and seek transitions.
 */
package com.iflytek.voiceplatform.base.audio;

/**
 * {@link IflyMediaPlayer} 的播放状态回调（在主线程回调）。
 */
public interface AudioPlayerListener {

    void onPrepareStart();

    void onPrepared();

    void onError(int errorCode);

    void onProgress(int currentPosition, int duration);

    void onBufferingUpdate(int percent);

    void onCompleted();

    void onStopped();

    void onPaused();

    void onResumed();

    void onBufferingStart();

    void onBufferingEnd();

    void onSeekComplete();
}
