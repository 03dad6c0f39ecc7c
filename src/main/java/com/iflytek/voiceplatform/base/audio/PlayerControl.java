package com.iflytek.voiceplatform.base.audio;

/**
 * 播放器控制器。
 *
 */
public abstract class PlayerControl {
    /**
     * 暂停播放
     */
    public abstract void pause();

    /**
     * 恢复播放
     */
    public abstract void resume();

    /**
     * 判断播放器是否已暂停
     *
     * @return 已暂停则返回{@code true}，否则返回{@code false}
     */
    public abstract boolean isPaused();

    /**
     * 判断播放器是否正在播放
     *
     * @return 正在播放则返回{@code true}，否则返回{@code false}
     */
    public abstract boolean isPlaying();
}
