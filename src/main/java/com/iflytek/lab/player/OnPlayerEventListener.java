package com.iflytek.lab.player;

import com.iflytek.lab.bean.Range;

/**
 * Events of a player, each with the id of the player (or play mode) that sends it.
 */
public interface OnPlayerEventListener {

    void onPlayerStateChanged(int id, int oldState, int newState);

    void onPlayerError(int id, int errorCode, Throwable e);

    void onPlayerProgress(int id, int duration, int progress);

    void onPlayerBuffer(int id, int bufferEvent, int percent);

    void onPlayerTextSentence(int id, Range range, int textId, boolean newParagraph);

    /**
     * Unlike the other events, this one carries no player id.
     */
    void onSpeakProgress(int position);
}
