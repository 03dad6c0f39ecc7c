/*
 * Keeps one process-wide ISynthesizer. createSynthesize builds a SpeakSynthesizer on its first
 * call, using double-checked locking on the volatile field, and returns that same object
 * afterward. init prepares the environment and sets up the TTS settings once. getSynthesize
 * returns null until createSynthesize has run.
 */
package com.iflytek.ys.common.speech;

import android.content.Context;

import com.iflytek.ys.common.speech.entities.TTSEngineConfig;
import com.iflytek.ys.common.speech.interfaces.ISynthesizer;
import com.iflytek.ys.common.speech.utils.TtsSettings;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.IflyEnviroment;

public final class SynthesizerFactory {
    /**
     * 已创建的ISynthesizer实例
     */
    private static volatile ISynthesizer instance;

    public static void setLogEnable(boolean enable) {
        Logging.setDebugLogging(enable);
    }

    public static void init(Context context) {
        IflyEnviroment.initEnviroment(context);
        // Settings are initialized only if none exist yet, so repeated init calls keep the first
        // settings.
        if (null == TtsSettings.getSettings()) {
            TtsSettings.init(context);
        }
    }

    /**
     * 创建ISynthesizer实例。
     * <p/>
     * 在创建后，均使用此实例
     * </p>
     *
     * @return ISynthesizer实例
     */
    public static ISynthesizer createSynthesize(Context context, TTSEngineConfig engineConfig) {
        // After the first call, the context and engineConfig arguments are ignored.
        if (null == instance) {
            synchronized (SynthesizerFactory.class) {
                if (null == instance) {
                    instance = new SpeakSynthesizer(context, engineConfig);
                }
            }
        }
        return instance;
    }

    /**
     * 获取ISynthesizer实例。
     * <p/>
     * 在创建后，均使用此实例
     * </p>
     *
     * @return ISynthesizer实例，未创建时为null
     */
    public static ISynthesizer getSynthesize() {
        synchronized (SynthesizerFactory.class) {
            return instance;
        }

    }
}
