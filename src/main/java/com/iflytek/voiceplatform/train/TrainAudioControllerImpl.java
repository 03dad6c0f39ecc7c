/*
 * Runs recording, playback, noise detection and upload for a training page. Outcomes go through
 * the JsNotifier given to setNotifier, which must be set before these operations are used.
 * Recording and noise detection first check the record permission through the ability; when the
 * permission must be requested, a permission listener continues the work. Listener classes write
 * directly into the package-visible callback, playingId and recordingId fields, which hold the
 * single active playback and recording. stopAll tears everything down and drops the ability, after
 * which startRecord and startNoiseDetection report failure.
 */
package com.iflytek.voiceplatform.train;

import android.content.Context;
import android.os.Handler;

import com.iflytek.voiceplatform.AppConfig;
import com.iflytek.voiceplatform.base.audio.AudioPlayerListener;
import com.iflytek.voiceplatform.base.audio.IflyMediaPlayer;
import com.iflytek.voiceplatform.base.config.ServerConfig;
import com.iflytek.voiceplatform.protocol.FileUploadRequest;
import com.iflytek.voiceplatform.train.noise.NoiseChecker;
import com.iflytek.voiceplatform.train.record.AudioRecorder;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.file.FileUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.File;
import java.io.IOException;

class TrainAudioControllerImpl implements RecordPlayAbility {
   private static final String LOG_TAG = "TrainAudioController";
   private static final String RECORD_DIR_NAME = "train_records";
   private final Context context;
   private IVoiceTrainAbility ability;
   private IflyMediaPlayer player;
   /**
    * Set by setNotifier; the listener classes read it directly to report events.
    */
   JsNotifier callback;
   AudioRecorder recordController;
   /**
    * Created on first use by startRecordReal and released by stopAll; it feeds call state to
    * PhoneStateListenerImpl.
    */
   private PhoneStateMonitor noiseMonitor;
   // Ends noise detection once the requested duration has elapsed
   private static Runnable noiseStopTask = new NoiseStopTask();
   /**
    * Static, so one handler is shared by every controller instance; it is replaced on each noise
    * check and cleared by stopAll.
    */
   private static Handler noiseHandler;
   /**
    * Path of train_records under the app cache directory; recordings are written here, and uploads
    * must resolve inside it.
    */
   private String recordDir;
   /**
    * Id of the current playback: set by playAudio, cleared by AudioPlayerListenerImpl on error,
    * completion or stop.
    */
   String playingId;
   /**
    * Id of the current recording: set by startRecordReal, cleared by RecordCallbackAdapter on
    * error, cancel or stop.
    */
   String recordingId;
   private final CallStateCallback phoneStateListener = new PhoneStateListenerImpl(this);
   private AudioPlayerListener playerListener = new AudioPlayerListenerImpl(this);

   TrainAudioControllerImpl(Context context, IVoiceTrainAbility ability) {
      this.context = context;
      this.ability = ability;
      this.recordController = new AudioRecorder(context);
      // The cache directory comes from AppConfig's context, not the context passed in.
      this.recordDir = FileUtils.getCacheDirectory(AppConfig.getContext(), true).getAbsolutePath() + File.separator + "train_records";
      FileUtils.createDirectory(this.recordDir);
   }

   /**
    * Reached directly when the permission is already held, or through
    * NoiseDetectPermissionListener once it is granted; it first reports the permission as granted.
    */
   final void startNoiseCheck(String id, int time) {
      this.callback.notifyRecordPermission(id, true);

      try {
         NoiseChecker.startNoiseCheck(AppConfig.getContext(), new NoiseCheckListener(this, id));
         // Removing the earlier stop task keeps a pending timer from ending this new check early.
         if(noiseHandler != null) {
            noiseHandler.removeCallbacks(noiseStopTask);
         }
         // A Handler built with no arguments binds to the calling thread's Looper, so the stop
         // task runs on that thread.
         noiseHandler = new Handler();
         // time is in seconds, e.g. 5 gives a 5000 ms delay before NoiseStopTask stops the check.
         noiseHandler.postDelayed(noiseStopTask, (long)(time * 1000));
      } catch (Exception ex) {
         Logging.d("TrainAudioController", "startNoiseCheck() exception ", ex);
         // Any exception, whether from starting the check or posting the timer, ends as an
         // unsuccessful completion.
         this.callback.notifyNoiseComplete(id, false);
      }

   }

   @Override
   public void stopAll() {
      Logging.d("TrainAudioController", "reset()");
      this.recordController.resetRecord();
      // Removes the recordings under recordDir, so a later play or upload of those paths reports
      // "file deleted".
      FileUtils.deleteFileFromPath(this.recordDir);
      if(this.player != null) {
         // Detaching first means any events raised by destroy reach no listener.
         this.player.setListener((AudioPlayerListener)null);
         this.player.destroy();
         this.player = null;
      }

      if(this.noiseMonitor != null) {
         this.noiseMonitor.release();
         this.noiseMonitor = null;
      }

      // Stops any noise check with false, whereas the timed stop in NoiseStopTask passes true.
      NoiseChecker.stopRecord(false);
      // Any already posted NoiseStopTask is removed before the reference is cleared.
      if(noiseHandler != null) {
         noiseHandler.removeCallbacks(noiseStopTask);
         noiseHandler = null;
      }

      // Without the ability, startRecord reports "ability is null", and startNoiseDetection
      // reports a denied permission.
      if(this.ability != null) {
         this.ability = null;
      }

   }

   @Override
   public void setNotifier(JsNotifier callback) {
      this.callback = callback;
   }

   @Override
   public void startRecord(String id) {
      Logging.d("TrainAudioController", "startRecord()| id= " + id);
      // A null ability, e.g. after stopAll, is reported as error 603.
      if(this.ability == null) {
         Logging.d("TrainAudioController", "startRecord()| ability is null");
         this.callback.notifyRecordError(id, "603", "ability is null");
      } else if(this.ability.hasRecordPerssion()) {
         this.startRecordReal(id);
      } else {
         Logging.d("TrainAudioController", "startRecord()| requestRecordPermission");
         this.ability.requestRecordPermission(new RecordPermissionListener(this, id));
      }

   }

   @Override
   public void startNoiseDetection(String id, int time) {
      Logging.d("TrainAudioController", "startNoiseDetection()| id= " + id + ", time = " + time);
      // An empty id, or a time of zero or less, is rejected before the checker or the ability is
      // touched.
      if(!StringUtils.isEmpty(id) && time > 0) {
         // A check already running is reported as failed, and no new check starts.
         if(NoiseChecker.isRecording()) {
            Logging.d("TrainAudioController", "startNoiseDetection()| working, only stop supported");
            this.callback.notifyNoiseComplete(id, false);
            return;
         }

         // A missing ability is reported as a denied permission rather than as an error.
         if(this.ability == null) {
            Logging.d("TrainAudioController", "startNoiseDetection()| ability is null");
            this.callback.notifyRecordPermission(id, false);
         } else if(this.ability.hasRecordPerssion()) {
            this.startNoiseCheck(id, time);
         } else {
            Logging.d("TrainAudioController", "startNoiseDetection()| requestRecordPermission");
            this.ability.requestRecordPermission(new NoiseDetectPermissionListener(this, id, time));
         }

      } else {
         Logging.d("TrainAudioController", "startNoiseDetection()| param is empty, id is null or time <= 0");
         this.callback.notifyNoiseComplete(id, false);
      }
   }

   @Override
   public void playAudio(String id, String filePath) {
      Logging.d("TrainAudioController", "playAudio()| id= " + id + " filePath= " + filePath);
      if(!StringUtils.isEmpty(id) && !StringUtils.isEmpty(filePath)) {
         // A missing file is reported as 607 before the player is touched.
         if(!FileUtils.isExist(filePath)) {
            this.callback.notifyPlayError(id, "607", "file deleted");
         } else {
            // An idle player left from an earlier playback is destroyed and replaced; a player
            // that is still playing blocks the request with 602.
            if(this.player != null) {
               if(this.player.isPlaying()) {
                  this.callback.notifyPlayError(id, "602", "playing, only stop supported");
                  return;
               }

               this.player.setListener((AudioPlayerListener)null);
               this.player.destroy();
               this.player = null;
            }

            // playingId is set before the player is created, so the listener's first callback
            // carries this id.
            this.playingId = id;
            // Each playback gets a fresh player, all sharing the single playerListener.
            this.player = new IflyMediaPlayer(this.context, this.playerListener);
            this.player.playByFile(filePath);
         }
      } else {
         this.callback.notifyPlayError(id, "603", "param is illegal");
      }
   }

   @Override
   public void uploadFile(String id, String token, String filePath, String compressCode) {
      Logging.d("TrainAudioController", "uploadFile()| id= " + id + " filePath= " + filePath + " compressCode= " + compressCode);
      if(!StringUtils.isEmpty(id) && !StringUtils.isEmpty(filePath)) {
         // Only files that resolve inside recordDir may be uploaded; others are rejected before
         // the existence check.
         if(!this.isInRecordDir(filePath)) {
            this.callback.notifyUploadError(id, "603", "param is illegal");
         } else if(!FileUtils.isExist(filePath)) {
            this.callback.notifyUploadError(id, "607", "file deleted");
         } else {
            // The current time goes into the request along with the app id, secret key and token.
            long curtime = System.currentTimeMillis();
            FileUploadRequest request = new FileUploadRequest(AppConfig.getAppId(), AppConfig.getSecretKey(), token, curtime);
            request.setRequestListener(new UploadResultListener(this, id));
            // The whole file is read into memory and posted to the wav upload path under the API
            // URL; UploadResultListener reports the reply under this id.
            request.startRequest(0, ServerConfig.getApiUrl() + "/train/uploadfile/wav", FileUtils.readByteArrayFromFile(filePath));
         }
      } else {
         this.callback.notifyUploadError(id, "603", "param is empty");
      }
   }

   @Override
   public String getFilePath() {
      return this.recordDir;
   }

   /**
    * Canonical paths resolve ".." segments, and the trailing separator stops a sibling such as
    * train_records2 from matching. E.g. recordDir/../x.wav resolves to x.wav in the cache
    * directory and is rejected.
    */
   private boolean isInRecordDir(String filePath) {
      try {
         String base = new File(this.recordDir).getCanonicalPath() + File.separator;
         return new File(filePath).getCanonicalPath().startsWith(base);
      } catch (IOException ex) {
         Logging.d("TrainAudioController", "isInRecordDir() exception ", ex);
         // A path that cannot be resolved counts as outside the directory.
         return false;
      }
   }

   @Override
   public void stopRecord(String id) {
      Logging.d("TrainAudioController", "stopRecord()| id= " + id);
      // Checks run in this order: empty id (603), not recording (605), id mismatch (604). Only a
      // match stops the recorder, whose outcome arrives through RecordCallbackAdapter.
      if(StringUtils.isEmpty(id)) {
         this.callback.notifyRecordError(id, "603", "id is empty");
      } else if(!this.recordController.isRecording()) {
         this.callback.notifyRecordError(id, "605", "not recording");
      } else if(!StringUtils.isEqual(this.recordingId, id)) {
         this.callback.notifyRecordError(id, "604", "id not match");
      } else {
         this.recordController.stopRecord();
      }

   }

   @Override
   public void stopPlay(String id) {
      Logging.d("TrainAudioController", "stopPlay()| id= " + id);
      // Checks run in this order: empty id (603), an existing idle player (606), id mismatch
      // (604).
      if(StringUtils.isEmpty(id)) {
         this.callback.notifyPlayError(id, "603", "id is empty");
      } else if(this.player != null && !this.player.isPlaying()) {
         this.callback.notifyPlayError(id, "606", "stop while not playing");
      } else if(!StringUtils.isEqual(this.playingId, id)) {
         this.callback.notifyPlayError(id, "604", "id not match");
      } else {
         // A matching id with no player does nothing and sends no callback.
         if(this.player != null) {
            this.player.stop();
         }

      }
   }

   /**
    * Both startRecord and RecordPermissionListener end here, so the empty-id and busy checks cover
    * both routes.
    */
   public void startRecordReal(String id) {
      Logging.d("TrainAudioController", "startRecordReal()| id= " + id);
      if(StringUtils.isEmpty(id)) {
         this.callback.notifyRecordError(id, "603", "id is empty");
      } else if(this.recordController.isRecording()) {
         this.callback.notifyRecordError(id, "601", "recording, only stop supported");
      } else {
         // The monitor is created once and kept, so a ringing call can reset any later recording
         // until stopAll releases it.
         if(this.noiseMonitor == null) {
            this.noiseMonitor = new PhoneStateMonitor(this.context);
            this.noiseMonitor.setCallStateCallback(this.phoneStateListener);
         }

         // Set before beginRecord so that stopRecord can match the id as soon as recording runs.
         this.recordingId = id;
         this.recordController.beginRecord(id, this.recordDir, new RecordCallbackAdapter(this));
      }

   }
}
