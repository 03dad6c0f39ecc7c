/*
 * Passes recorder events to the page. It clears the controller's recordingId on error, cancel and
 * stop, so a later stopRecord with that id is rejected as not matching.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.voiceplatform.train.record.AudioRecordListener;
import com.iflytek.ys.core.util.log.Logging;

class RecordCallbackAdapter implements AudioRecordListener {
   final TrainAudioControllerImpl controller;

   RecordCallbackAdapter(TrainAudioControllerImpl controller) {
      this.controller = controller;
   }

   @Override
   public void onBegin(String id) {
      // Begin leaves recordingId as startRecordReal set it.
      this.controller.callback.notifyRecordBegin(id);
   }

   @Override
   public void onError(String id, String errorCode) {
      this.controller.recordingId = null;
      this.controller.callback.notifyRecordError(id, errorCode, "record error");
   }

   @Override
   public void onCancel(String recordId) {
      this.controller.recordingId = null;
      Logging.d("TrainAudioController", "onRecordCancel()| id= " + recordId);
      // A cancellation reaches the page as a record error with code "613", through the same
      // callback used for real failures.
      this.controller.callback.notifyRecordError(recordId, "613", "canceled");
   }

   @Override
   public void onStop(String id, String filepath) {
      this.controller.recordingId = null;
      this.controller.callback.notifyRecordEnd(id, filepath);
   }
}
