/*
 * Turns media player events into page callbacks for the controller's current playback, tagging
 * each with the controller's playingId. Start, error, completion and stop reach the JsNotifier.
 * The last three also clear playingId, so a later stopPlay with the same id fails the id match.
 * All other events are only logged.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.voiceplatform.base.audio.AudioPlayerListener;
import com.iflytek.ys.core.util.log.Logging;

class AudioPlayerListenerImpl implements AudioPlayerListener {
   final TrainAudioControllerImpl controller;

   AudioPlayerListenerImpl(TrainAudioControllerImpl controller) {
      this.controller = controller;
   }

   @Override
   public void onPrepareStart() {
      Logging.d("TrainAudioController", "onPrepareStart()");
      // Play begin is reported here; the onPrepared callback below only logs.
      this.controller.callback.notifyPlayBegin(this.controller.playingId);
   }

   @Override
   public void onError(int errorCode) {
      Logging.d("TrainAudioController", "onError()| errorCode= " + errorCode);
      // The numeric error code is sent as text with a fixed description, e.g. -38 becomes "-38".
      this.controller.callback.notifyPlayError(this.controller.playingId, String.valueOf(errorCode), "play error");
      // The notify call above reads playingId before it is cleared here.
      this.controller.playingId = null;
   }

   @Override
   public void onProgress(int currentPosition, int duration) {
      Logging.d("TrainAudioController", "onProgress()| currentPosition= " + currentPosition + " duration= " + duration);
   }

   @Override
   public void onPrepared() {
      Logging.d("TrainAudioController", "onPrepared()");
   }

   @Override
   public void onBufferingUpdate(int percent) {
      Logging.d("TrainAudioController", "onBufferingUpdate()| percent= " + percent);
   }

   @Override
   public void onCompleted() {
      Logging.d("TrainAudioController", "onCompleted()");
      this.controller.callback.notifyPlayEnd(this.controller.playingId);
      this.controller.playingId = null;
   }

   @Override
   public void onStopped() {
      Logging.d("TrainAudioController", "onStopped()");
      // Stop is reported as interrupted, while completion above is reported as an end; both then
      // drop the id.
      this.controller.callback.notifyPlayInterrupted(this.controller.playingId);
      this.controller.playingId = null;
   }

   @Override
   public void onPaused() {
      Logging.d("TrainAudioController", "onPaused()");
   }

   @Override
   public void onResumed() {
      Logging.d("TrainAudioController", "onResumed()");
   }

   @Override
   public void onBufferingStart() {
      Logging.d("TrainAudioController", "onBufferingStart()");
   }

   @Override
   public void onBufferingEnd() {
      Logging.d("TrainAudioController", "onBufferingEnd()");
   }

   @Override
   public void onSeekComplete() {
      Logging.d("TrainAudioController", "onSeekComplete()");
   }
}
