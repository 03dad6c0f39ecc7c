package com.iflytek.ys.common.speech.synthesize.drip.core;

public interface DripCallback {
    /**
     * Unlike onAudioData, log info is delivered without checking the synthesize id.
     */
    void onLogInfo(DripTtsLogInfo logInfo);

    /**
     *
     * @param sessionId 会话id
     * @param errorCode 错误码
     * @param audioData 音频数据
     * @param start 开始的位置
     * @param end 结束的位置
     * @param isLast 是否最后一块音频
     */
    void onAudioData(String sessionId, String errorCode, byte[] audioData, int start, int end, boolean isLast);
}
