/*
 * Null-safe forwarding helpers: each static method calls the matching ITrainListener method only
 * when a listener is given, so callers may pass null.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.voiceplatform.entities.TrainTask;
import com.iflytek.voiceplatform.interfaces.ITrainListener;

import java.util.List;

class TrainListenerNotifier {
   /**
    * VoiceTrainerImpl.startTrain uses this to report its validation failures with a code and
    * description.
    */
   static void notifyTrainError(ITrainListener listener, String retCode, String desc) {
      if(listener != null) {
         listener.onTrainError(retCode, desc);
      }

   }

   static void notifyTrainFinish(ITrainListener listener, List<TrainTask> trainList) {
      if(listener != null) {
         listener.onTrainFinish(trainList);
      }

   }

   static void notifyPageFinish(ITrainListener listener) {
      if(listener != null) {
         listener.onPageFinish();
      }

   }
}
