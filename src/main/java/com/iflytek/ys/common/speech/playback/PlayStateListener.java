package com.iflytek.ys.common.speech.playback;

public interface PlayStateListener
{
    void onPlayBegin();

    /**
     * @param trunkIndex      当前播放到的文本字符位置
     * @param totalTrunkCount 当前音频数据对应的文本结束位置
     */
    void onPlayProgress(int trunkIndex, int totalTrunkCount);

    /**
     * 音频数据播放完成
     *
     * @param reason 播放完成的结果代码
     */
    void onPlayCompleted(String reason);

    /**
     * Delivered only from the player thread, after the device has been paused for a started
     * player.
     */
    void onPlayPaused();

    void onPlayResumed();

    /**
     * 音频播放被手动中断
     */
    void onPlayInterrupted();

}
