package com.iflytek.voiceplatform.train.noise;

/**
 * Results of one {@link NoiseChecker} session.
 */
public interface NoiseCheckCallback {

    /** The recorder failed. */
    void onNoiseError();

    /** One level sample, in dB. */
    void onNoiseDb(int noiseDb);

    /**
     * The check ended; isSelfFinish is true for the timed stop.
     */
    void onNoiseFinish(boolean isSelfFinish);
}
