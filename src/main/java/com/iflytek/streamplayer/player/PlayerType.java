/*
 * Kinds of player an item needs; isCompatible checks items against these.
 */
package com.iflytek.streamplayer.player;

/**
 * 播放器的类型
 */
public enum PlayerType {
    TypeTTS, TypeNetMusic, TypeLocalMusic, TypeResMusic, TypePCM, TypeAssets
}
