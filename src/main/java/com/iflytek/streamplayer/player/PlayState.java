/*
 * States a player reports; CacheStreamPlayer reports UNINIT when it holds no player.
 */
package com.iflytek.streamplayer.player;

/**
 * 播放器的状态
 */
public enum PlayState {
    UNINIT, READY, PREPARE, OPENING, PLAYING, PAUSED,
}
