/*
 * Callbacks a player raises during playback; CacheStreamPlayer forwards its StreamAudioPlayer
 * events to them.
 */
package com.iflytek.streamplayer.player;

public interface PlayerEventListener {
    public void onPrepare();
    public void onOpening();
    public void onBuffering(int percentage);
    public void onErrorOccur(int errorCode, String errorDesc);
    public void onStarted();
    public void onResumed();
    public void onStopped();
    public void onFinished();
    public void onPaused();
    public void onReqeustUrlStart();
    public void onRequestUrlEnd();
    public void onStreamDataEnd(String url);
}
