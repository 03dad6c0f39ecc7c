/*
 * Watches call state for the controller while it records; only ringing acts, and the off-hook and
 * idle states are ignored.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.ys.core.util.log.Logging;

class PhoneStateListenerImpl implements CallStateCallback {
   final TrainAudioControllerImpl controller;

   PhoneStateListenerImpl(TrainAudioControllerImpl controller) {
      this.controller = controller;
   }

   @Override
   public void onOffhook(String aNumber) {
   }

   // An incoming call cancels a running recording
   @Override
   public void onRinging(String aNumber) {
      Logging.d("TrainAudioController", "onStateRinging()| isRecording = " + this.controller.recordController.isRecording());
      // The check skips the reset when nothing is being recorded; resetRecord is the same call
      // stopAll makes.
      if(this.controller.recordController.isRecording()) {
         this.controller.recordController.resetRecord();
      }

   }

   @Override
   public void onIdle(String aNumber) {
   }
}
