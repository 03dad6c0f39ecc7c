/*
 * Callbacks through which a player reports start, pause, stop and per-item play info.
 */
package com.alnedex.hmreader.app.player;

public interface PlayerCallback {

    void onStart();

    void onPause();

    void onStop();

    void onPlayInfo(String id, String content);
}
