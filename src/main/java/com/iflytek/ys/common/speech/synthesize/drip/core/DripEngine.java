/*
 * Engine contract: init, uninit, synthesize text under an id with a callback, and stop, each
 * returning a code string.
 */
package com.iflytek.ys.common.speech.synthesize.drip.core;

import com.iflytek.ys.common.speech.entities.TtsSessionParam;

public interface DripEngine {

    String initEngine();
    String unInitEngine();
    String synthesize(String id, String text, TtsSessionParam param, DripCallback callback);
    String stop(String id);


}
