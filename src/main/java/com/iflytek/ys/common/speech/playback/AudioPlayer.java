/*
 * Contract for a streaming speech audio player. Callers start it, open a text session, append
 * audio tied to that text and close the session, and control it with pause, resume, stop and
 * destroy. A PlayStateListener receives begin, progress, pause, resume, interruption and
 * completion events.
 */
package com.iflytek.ys.common.speech.playback;

import com.iflytek.ys.common.speech.entities.AudioData;
import com.iflytek.ys.common.speech.interfaces.IAudioProcessor;

public interface AudioPlayer
{

    void start();

    void setStreamType(int streamType);

    void setPlayStateListener(PlayStateListener listener);


    void appendAudioData(AudioData audioData);

    void setAudioProcessor(IAudioProcessor processor);

    /**
     * 设置播放完成的结果代码
     */
    void setErrorCode(String errorCode);


    /**
     * 暂停播放
     */
    void pause();

    /**
     * 结束一次文本合成会话
     *
     * @param text 结束会话的文本
     */
    void endTextSession(String text);

    /**
     * 恢复播放
     */
    void resume();

    /**
     * 开始一次文本合成会话
     *
     * @param text 会话开始的文本
     */
    void beginTextSession(String text);

    void stop();


    void destroy();

    /**
     * 是否已经开始播放
     */
    boolean isStarted();

    boolean isPaused();
}
