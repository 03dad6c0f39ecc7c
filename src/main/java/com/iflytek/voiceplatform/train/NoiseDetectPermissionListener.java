/*
 * Resumes a noise detection request after the permission prompt answers, keeping the record id and
 * the duration in seconds from the original startNoiseDetection call.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.ys.core.util.log.Logging;

class NoiseDetectPermissionListener implements IPermissionResultListener {
   final TrainAudioControllerImpl controller;
   final String recordId;
   final int time;

   NoiseDetectPermissionListener(TrainAudioControllerImpl controller, String recordId, int time) {
      this.controller = controller;
      this.recordId = recordId;
      this.time = time;
   }

   @Override
   public void onError() {
      Logging.d("TrainAudioController", "startNoiseDetection.requestRecordPermission onError()| no record_permission");
      // A denial is reported only as a permission result; no noise completion follows from here.
      this.controller.callback.notifyRecordPermission(this.recordId, false);
   }

   @Override
   public void onSuccess() {
      Logging.d("TrainAudioController", "startNoiseDetection.requestRecordPermission onSuccess()");
      // Granting goes to startNoiseCheck, which then reports the permission as granted itself.
      this.controller.startNoiseCheck(this.recordId, this.time);
   }
}
