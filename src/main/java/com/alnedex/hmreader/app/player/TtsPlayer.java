/*
 * Control surface shared by text-to-speech players: playback (play, pause, resume, stop, release),
 * config and position access, speed, background-audio control, source info, and listener and
 * callback registration.
 */
package com.alnedex.hmreader.app.player;

import com.iflytek.lab.player.OnPlayerEventListener;

public interface TtsPlayer {

    public int getMode();

    void setCallback(PlayerCallback callback);

    boolean isPlaying();

    void pausePlayer();

    void stop();

    void release();

    void setEventListener(OnPlayerEventListener listener);

    void setConfig(PlayConfig config);

    void play(String text, int pos, boolean setNewText);

    void pause();

    void resume();

    PlayConfig getConfig();

    int getPosition();

    void setSpeed(float speed);

    float getSpeed();

    void disableBackAudio();

    boolean isBackAudioEnabled();

    void setSource(String path);

    String getBackAudioPath();

    String getSourceText();

    String getSourceId();
}
