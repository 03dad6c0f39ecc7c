package com.iflytek.streamplayer.player;

/**
 * 具体实现的播放器基类
 * 
 */
public abstract class ConcretePlayer extends BasePlayer {
}
