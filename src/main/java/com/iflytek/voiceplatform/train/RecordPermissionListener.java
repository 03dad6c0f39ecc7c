/*
 * Finishes a startRecord call that had to ask for the record permission, remembering the record id
 * until the prompt answers.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.ys.core.util.log.Logging;

class RecordPermissionListener implements IPermissionResultListener {
   final TrainAudioControllerImpl controller;
   final String recordId;

   RecordPermissionListener(TrainAudioControllerImpl controller, String recordId) {
      this.controller = controller;
      this.recordId = recordId;
   }

   @Override
   public void onError() {
      Logging.d("TrainAudioController", "startRecord.requestRecordPermission onError()| no record_permission");
      // A denial is sent to the page as a record error with code "614".
      this.controller.callback.notifyRecordError(this.recordId, "614", "no record_permission");
   }

   @Override
   public void onSuccess() {
      Logging.d("TrainAudioController", "startRecord.requestRecordPermission onSuccess()");
      // Granting continues straight to startRecordReal, which holds the id and busy checks.
      this.controller.startRecordReal(this.recordId);
   }
}
