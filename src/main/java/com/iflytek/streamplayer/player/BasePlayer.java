/*
 * Abstract contract for a media player: create and release bracket its lifetime, play loads an
 * item and returns a PlayErrorCode value, and pause, resume, stop and seekTo control playback.
 * Durations, positions and seeks are in milliseconds, and events reach the caller through the
 * PlayerEventListener set here.
 */
package com.iflytek.streamplayer.player;

import android.content.Context;

/**
 * 媒体对象抽象类
 */
public abstract class BasePlayer {
    /**
     * 创建媒体
     *
     * @param context
     */
    public abstract void create(Context context);

    /**
     * 释放
     */
    public abstract void release();

    /**
     * 判断媒体文件是否兼容
     *
     * @param playerType
     * @return
     */
    public abstract boolean isCompatible(PlayerType playerType);

    /**
     * 媒体状态
     *
     * @return
     */
    public abstract PlayState getState();

    /**
     * 设置媒体事件监听
     *
     * @param listener
     */
    public abstract void setPlayerListener(PlayerEventListener listener);

    /**
     * 获取媒体长度，单位为ms
     *
     * @return
     */
    public abstract int getDuration();

    /**
     * 获取当前播放时间，单位为ms
     *
     * @return
     */
    public abstract int getCurrentTime();

    /**
     * seek，单位为ms
     *
     * @param msec
     */
    public abstract void seekTo(int msec);

    /**
     * 暂停播放
     */
    public abstract void pause();

    /**
     * 恢复播放
     */
    public abstract void resume();

    /**
     * 停止播放
     */
    public abstract void stop();

    /**
     * 是否正在播放
     *
     * @return
     */
    public abstract boolean isPlaying();

    /**
     * 是否正在请求播放地址
     *
     * @return
     */
    public abstract boolean isFetchingRealUrl();

    /**
     * 向媒体加载数据
     *
     * @param playableItem
     */
    public abstract int play(PlayableItem playableItem);
    
    /**
     * Default body is empty, so volume changes do nothing unless a subclass overrides this.
     */
    public void setVolume(int leftChannel, int rightChannel) {
    	
    }

    /**
     * Return values of play: zero means success and each negative value names why the item was not
     * loaded.
     */
    public interface PlayErrorCode {
        public static final int PLAY_ERROR_NONE = 0;
        public static final int PLAY_ERROR_UNKNOWN = -1;
        public static final int PLAY_ERROR_NOT_COMPATIBLE = -2;
        public static final int PLAY_ERROR_NOT_SUPPORT_ITEM = -3;
        public static final int PLAY_ERROR_STATE = -4;
        public static final int PLAY_ERROR_NOT_INITED = -5;
    }
}
