/*
 * Public entry point for voice training. Three query methods send JSON requests to the training
 * API, and startTrain hosts the training page in the caller's WebView. startTrain validates its
 * inputs and SDK setup, builds a TrainAudioControllerImpl once, wires a JsNotifier and JsAbility
 * into the page, then loads the reader URL. setVoiceTrainAbility must come before startTrain.
 * stopTrain releases the controller, bridge, ability and picture listener, so a later startTrain
 * rebuilds them.
 */
package com.iflytek.voiceplatform.train;

import android.content.Context;
import android.webkit.WebView;

import com.iflytek.voiceplatform.AppConfig;
import com.iflytek.voiceplatform.base.browser.VPWebView;
import com.iflytek.voiceplatform.base.browser.WebViewComponentManager;
import com.iflytek.voiceplatform.base.config.ServerConfig;
import com.iflytek.voiceplatform.base.json.JsonParamBuilder;
import com.iflytek.voiceplatform.base.json.JsonRequestHelper;
import com.iflytek.voiceplatform.base.util.HexUtils;
import com.iflytek.voiceplatform.base.util.ResultDispatcher;
import com.iflytek.voiceplatform.entities.TrainAuthority;
import com.iflytek.voiceplatform.entities.TrainMode;
import com.iflytek.voiceplatform.entities.TrainProcessType;
import com.iflytek.voiceplatform.entities.UserVoice;
import com.iflytek.voiceplatform.interfaces.ITrainListener;
import com.iflytek.voiceplatform.interfaces.IVoiceTrainer;
import com.iflytek.voiceplatform.protocol.CountParser;
import com.iflytek.voiceplatform.protocol.ErrorCodeListenerWrapper;
import com.iflytek.voiceplatform.protocol.TrainAuthorityParser;
import com.iflytek.voiceplatform.protocol.UserVoiceListParser;
import com.iflytek.ys.core.resultlistener.IActionResultListener;
import com.iflytek.ys.core.util.common.ArrayUtils;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.file.FileUtils;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.IflyEnviroment;

import java.text.MessageFormat;
import java.util.List;

public class VoiceTrainerImpl implements IVoiceTrainer {
   private static final String LOG_TAG = "VoiceTrainerImpl";
   /**
    * Hex-encoded into the page URL to tell the page whether it runs in a VPWebView.
    */
   private static final String VP_WEBVIEW = "1";
   private static final String NOT_VP_WEBVIEW = "0";
   private WebViewComponentManager jsBridge;
   private IVoiceTrainAbility ability;
   /**
    * Keeps the ability it was built with; a later setVoiceTrainAbility reaches it only after
    * stopTrain clears the controller.
    */
   private RecordPlayAbility audioController;
   private IVoicePictureListener pictureListener;

   @Override
   public void queryTrainAuth(String userId, String token, IActionResultListener<TrainAuthority> listener) {
      Logging.d("VoiceTrainerImpl", "queryTrainAuth()| userId= " + userId + " listener= " + listener);
      // Parameters are checked before the app id, so empty arguments report "param is null or
      // empty!" even when initialization is missing.
      if(!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(token)) {
         if(StringUtils.isEmpty(AppConfig.getAppId())) {
            Logging.d("VoiceTrainerImpl", "queryTrainAuth()| appId is empty");
            ResultDispatcher.notifyError(listener, "600100", "initialize not called?");
         } else {
            // The listener is wrapped only when non-null; a null listener goes to the request as
            // is.
            IActionResultListener msl = listener;
            if(listener != null) {
               msl = new ErrorCodeListenerWrapper(listener);
            }

            // Sends third_user_id to /user/rights, authenticated with token; TrainAuthorityParser
            // turns the reply into a TrainAuthority.
            JsonRequestHelper.create(new TrainAuthorityParser()).setTag("queryTrainAuth").setToken(token).setPath("/user/rights").setBaseUrl(ServerConfig.getApiUrl()).setParam(JsonParamBuilder.create().putParam("third_user_id", new String[]{userId})).setListener(msl).execute();
         }
      } else {
         ResultDispatcher.notifyError(listener, "600100", "param is null or empty!");
      }

   }

   @Override
   public void queryTrainProcess(String userId, TrainMode trainMode, TrainProcessType trainType, IActionResultListener<Integer> listener) {
      // Unlike the other two queries, this one does not check the app id.
      if(trainMode != null && trainType != null && !StringUtils.isEmpty(userId)) {
         IActionResultListener msl = listener;
         if(listener != null) {
            msl = new ErrorCodeListenerWrapper(listener);
         }

         // userId is passed as the request token, and type and process carry the enum values. The
         // CountParser result reaches the caller through ActionResultAdapter, which casts it to
         // Integer.
         JsonRequestHelper.create(new CountParser()).setTag("queryTrainProcess").setToken(userId).setPath("/train/process").setBaseUrl(ServerConfig.getApiUrl()).setParam(JsonParamBuilder.create().putParam("type", new String[]{trainMode.getValue()}).putParam("process", new String[]{trainType.getValue()})).setListener(new ActionResultAdapter(msl)).execute();
      } else {
         ResultDispatcher.notifyError(listener, "600100", "param is null or empty!");
      }

   }

   @Override
   public void queryTrainStates(String userId, String token, List<String> trainIds, IActionResultListener<List<UserVoice>> listener) {
      Logging.d("VoiceTrainerImpl", "queryTrainState()| userId= " + userId + ", trainIds= " + trainIds + " listener= " + listener);
      // trainIds must also be non-empty.
      if(!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(token) && !ArrayUtils.isEmpty(trainIds)) {
         if(StringUtils.isEmpty(AppConfig.getAppId())) {
            Logging.d("VoiceTrainerImpl", "queryTrainState()| appId is empty");
            ResultDispatcher.notifyError(listener, "600100", "initialize not called?");
         } else {
            IActionResultListener msl = listener;
            if(listener != null) {
               msl = new ErrorCodeListenerWrapper(listener);
            }

            // The id list goes as task_ids to /train/taskdetails, and the reply is parsed into
            // UserVoice entries.
            JsonRequestHelper.create(new UserVoiceListParser()).setTag("queryTrainState").setToken(token).setPath("/train/taskdetails").setBaseUrl(ServerConfig.getApiUrl()).setParam(JsonParamBuilder.create().putParam("task_ids", trainIds)).setListener(msl).execute();
         }
      } else {
         ResultDispatcher.notifyError(listener, "600100", "param is null or empty!");
      }

   }

   @Override
   public void setVoicePicture(IVoicePictureListener picListener) {
      // Read when startTrain builds JsAbility, so set it before startTrain.
      this.pictureListener = picListener;
   }

   @Override
   public void setVoiceTrainAbility(IVoiceTrainAbility trainAbility) {
      this.ability = trainAbility;
   }

   @Override
   public void startTrain(WebView webView, String userId, String token, TrainMode trainMode, ITrainListener listener) {
      Logging.d("VoiceTrainerImpl", "startTrain()| webView= " + webView + ", userId= " + userId + " trainMode= " + trainMode);
      if(webView != null && !StringUtils.isEmpty(userId) && !StringUtils.isEmpty(token) && trainMode != null) {
         // Checks run in this order: arguments, ability, context and app id, then network. Each
         // failure reports 600100, except no network, which reports 600103.
         if(this.ability == null) {
            TrainListenerNotifier.notifyTrainError(listener, "600100", "ability is null!");
         } else {
            Context context = AppConfig.getContext();
            String appId = AppConfig.getAppId();
            if(context != null && !StringUtils.isEmpty(appId)) {
               if(!IflyEnviroment.isNetworkAvailable()) {
                  Logging.d("VoiceTrainerImpl", "startTrain()| no network");
                  TrainListenerNotifier.notifyTrainError(listener, "600103", "no network");
               } else {
                  // Reused across startTrain calls until stopTrain clears it.
                  if(this.audioController == null) {
                     this.audioController = new TrainAudioControllerImpl(context, this.ability);
                  }

                  // Recordings from an earlier session are cleared before the page loads.
                  FileUtils.deleteFileFromPath(this.audioController.getFilePath());
                  // One notifier serves both the controller and JsAbility, so page actions and
                  // audio results reach the same WebView.
                  JsNotifier jsCallback = new JsNotifier(webView);
                  this.audioController.setNotifier(jsCallback);
                  String urlTmp = "1";
                  if(!(webView instanceof VPWebView)) {
                     urlTmp = "0";
                  }

                  // The reader URL pattern is filled positionally with the hex-encoded app id,
                  // platform name and WebView flag.
                  String url = MessageFormat.format(ServerConfig.getReaderUrl(), new Object[]{HexUtils.encodeHex(appId), HexUtils.encodeHex("android"), HexUtils.encodeHex(urlTmp)});
                  JsAbility jsAbility = new JsAbility(jsCallback, this.audioController, listener, this.pictureListener);
                  jsAbility.setSession(userId, token, trainMode);
                  // The page reaches JsAbility under the name ysvp_sdk_js_callback.
                  webView.addJavascriptInterface(jsAbility, "ysvp_sdk_js_callback");
                  this.jsBridge = new WebViewComponentManager(webView);
                  // The bridge also exposes JsAbility as the component "JsAbility" through
                  // JsActionDispatcher.
                  this.jsBridge.registerComponent("JsAbility", new JsActionDispatcher(jsAbility));

                  Logging.d("VoiceTrainerImpl", "webView loadUrl :" + url);
                  webView.loadUrl(url);
               }
            } else {
               Logging.d("VoiceTrainerImpl", "startTrain()| initialize not called? ");
               TrainListenerNotifier.notifyTrainError(listener, "600100", "initialize not called?");
            }

         }
      } else {
         TrainListenerNotifier.notifyTrainError(listener, "600100", "param is null or empty!");
      }
   }

   @Override
   public void stopTrain() {
      Logging.d("VoiceTrainerImpl", "stopTrain()");
      // The ability is dropped here; stopAll on the controller also drops the controller's own
      // reference to it.
      if(this.ability != null) {
         this.ability = null;
      }

      if(this.audioController != null) {
         // Stops recording, playback and noise detection and clears record files before the
         // reference goes.
         this.audioController.stopAll();
         this.audioController = null;
      }

      if(this.jsBridge != null) {
         this.jsBridge.destroy();
         this.jsBridge = null;
      }

      if(this.pictureListener != null) {
         this.pictureListener = null;
      }

   }
}
