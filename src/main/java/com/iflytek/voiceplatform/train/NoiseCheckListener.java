/*
 * Relays one noise check's events to the page under the record id it was created with. Each
 * decibel reading goes out as text, and the end of the check goes out as a completion flag.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.voiceplatform.train.noise.NoiseCheckCallback;
import com.iflytek.ys.core.util.log.Logging;

class NoiseCheckListener implements NoiseCheckCallback {
   final TrainAudioControllerImpl controller;
   final String recordId;

   NoiseCheckListener(TrainAudioControllerImpl controller, String recordId) {
      this.controller = controller;
      this.recordId = recordId;
   }

   @Override
   public void onNoiseError() {
      Logging.d("TrainAudioController", "onNoiseError()");
      // A noise error is reported as an unsuccessful completion, not through a separate error
      // callback.
      this.controller.callback.notifyNoiseComplete(this.recordId, false);
   }

   @Override
   public void onNoiseDb(int noiseDb) {
      Logging.d("TrainAudioController", "startNoiseCheck() noiseDb =  " + noiseDb);
      // The int reading is sent as decimal text, e.g. 42 becomes "42".
      this.controller.callback.notifyNoiseDetection(this.recordId, "" + noiseDb);
   }

   @Override
   public void onNoiseFinish(boolean isSelfFinish) {
      Logging.d("TrainAudioController", "onNoiseFinish() | isSelfFinish = " + isSelfFinish);
      this.controller.callback.notifyNoiseComplete(this.recordId, isSelfFinish);
   }
}
