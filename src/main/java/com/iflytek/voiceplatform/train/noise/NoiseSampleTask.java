/*
 * Runnable that NoiseChecker posts on its handler to take the next amplitude sample.
 */
package com.iflytek.voiceplatform.train.noise;

final class NoiseSampleTask implements Runnable {
    NoiseSampleTask() {
    }

    @Override
    public void run() {
        NoiseChecker.sampleAmplitude();
    }
}
