/*
 * Text-to-speech contract: speak takes text, a settings Bundle and a listener, and returns an id
 * that pause, resume, stop and isSpeaking use.
 */
package com.iflytek.ys.common.speech.interfaces;

import android.os.Bundle;

public interface ISynthesizer {

    void init();

    void destroy();

    void setAudioProcessor(IAudioProcessor processor);

    void setLogCallback(ILogCallback callback);

    long preSynthesize(String content);

    long speak(String task, Bundle ttsParam, ISynthesizeListener listener);

    String pauseSpeak(long id);

    String resumeSpeak(long id);

    String stopSpeak(long id);

    boolean isSpeaking(long id);
}
