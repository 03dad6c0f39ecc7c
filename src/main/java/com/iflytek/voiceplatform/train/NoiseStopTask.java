/*
 * Stops the noise recording, passing true, where stopAll passes false.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.voiceplatform.train.noise.NoiseChecker;

final class NoiseStopTask implements Runnable {
   @Override
   public void run() {
      NoiseChecker.stopRecord(true);
   }
}
