package com.iflytek.ys.common.speech.synthesize.msc.engine;

import com.iflytek.ys.common.speech.entities.TtsSessionParam;

/**
 * Contract of the synthesizer behind MscEngine; synthesize returns an error code string, with
 * "000000" meaning success.
 */
interface MscSynthesizerApi {

    /** Initialize the synthesizer */
    void initialize();

    /**
     * Synthesize the given text
     * @param text The text to read
     * @param params The session params for the synthesis
     * @param audioCallback The callback when there's new audio data
     * @param synthMode The synthesize mode
     */
    String synthesize(String text, TtsSessionParam params, MscAudioCallback audioCallback, int synthMode);

    /** Stop the current synthesize session */
    void stop();

    /** Destroy this synthesizer */
    void destroy();

    /** Get the progress in the current text */
    int getProgress();

    /** Get the id of the current session */
    String getSid();
}
