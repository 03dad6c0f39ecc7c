/*
 * Receives the upload reply for one request id and reports it to the page through the controller's
 * JsNotifier. Success carries the returned audio URL; an error carries either the local code or
 * the server's own code and description.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.voiceplatform.base.json.BaseResponse;
import com.iflytek.voiceplatform.base.json.BaseResponseParser;
import com.iflytek.ys.core.resultlistener.IResultListener;

import org.json.JSONObject;

class UploadResultListener implements IResultListener {
   final TrainAudioControllerImpl controller;
   private String requestId;

   public UploadResultListener(TrainAudioControllerImpl controller, String requestId) {
      this.controller = controller;
      this.requestId = requestId;
   }

   public void handleResult(JSONObject jsonObj, long session) {
      if(jsonObj == null) {
         // A missing body and an unparsable one share code "600106" and differ only in their
         // description.
         this.onError("600106", "result is null", session);
      } else {
         BaseResponse response = BaseResponseParser.parse(jsonObj);
         if(response == null) {
            this.onError("600106", "BaseResponse is null", session);
         } else if(!response.isSuccess()) {
            this.onError(response.getRetCode(), response.getDesc(), session);
         } else {
            // audio_url is read from the top-level JSON object, not from the parsed response.
            String audio = jsonObj.optString("audio_url");
            this.controller.callback.notifyUploadSuccess(this.requestId, audio);
         }
      }
   }

   @Override
   public void onCancel(long session) {
   }

   @Override
   public void onError(String error, String desc, long session) {
      // Both local failures and server failures end here, keyed by the request id.
      this.controller.callback.notifyUploadError(this.requestId, error, desc);
   }

   @Override
   public void onResult(Object obj, long session) {
      this.handleResult((JSONObject)obj, session);
   }
}
