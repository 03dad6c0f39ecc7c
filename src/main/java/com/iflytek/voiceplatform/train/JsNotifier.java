/*
 * Sends results of native recording, playback, upload, noise detection and picture selection back
 * to the training page by calling named JavaScript functions in the WebView. Each notify method
 * builds a JSON object keyed by the page's request id, hex-encoding path, URL and token values. It
 * then hands the object to invokeJavascript, which embeds the JSON in a single-quoted javascript:
 * URL and posts a JsLoadTask to the UI handler. Free-text error descriptions for record, play and
 * upload first pass through sanitizeMessage.
 */
package com.iflytek.voiceplatform.train;

import android.webkit.WebView;

import com.iflytek.voiceplatform.AppConfig;
import com.iflytek.voiceplatform.base.json.JsonParamBuilder;
import com.iflytek.voiceplatform.base.util.HexUtils;
import com.iflytek.voiceplatform.entities.TrainMode;
import com.iflytek.ys.core.thread.TaskRunner;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.IflyEnviroment;

import org.json.JSONObject;

class JsNotifier {

    /**
     * Read by JsLoadTask on the UI thread; when it is null, scripts are dropped there.
     */
    final WebView webView;

    JsNotifier(WebView webView) {
        this.webView = webView;
    }

    /**
     * Builds javascript:name('json') and posts it to the UI handler, since WebView methods must
     * run on the UI thread. The JSON sits inside a single-quoted JavaScript literal, so a quote or
     * line break in a value would end the literal early. A null object yields name('').
     */
    private void invokeJavascript(String methodName, JSONObject jsonObject) {
        String jsonString = jsonObject != null ? jsonObject.toString() : "";
        String jsStr = "javascript:" + methodName + "('" + jsonString + "')";
        TaskRunner.getUIHandler().post(new JsLoadTask(this, jsStr));
    }

    private static final String notifierTag = "JSNotifier";

    // replaces characters that would break the quoted javascript call
    private String sanitizeMessage(String msg) {
        // Each double quote, single quote, newline, tab or carriage return becomes one space; for
        // example, can't open followed by a newline and file becomes can t open file.
        return msg.replaceAll("\"|'|\n|\t|\r", " ");
    }

    void notifyInitParam(String id, String userId, String token, TrainMode trainMode) {
        Logging.d(notifierTag, "notifyInitParam()| id= " + id + " userId= " + userId + " trainMode= " + trainMode);
        // Null session values become empty strings and a null mode becomes PERSON_VOICE, so the
        // page receives every field.
        userId = userId == null ? "" : userId;
        token = token == null ? "" : token;
        trainMode = trainMode == null ? TrainMode.PERSON_VOICE : trainMode;

        // Sends the app id and secret key from AppConfig, the hex-encoded token, the mode's
        // getValue result, and the host package name with its md5 signature string from
        // IflyEnviroment.
        JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .putParam("appId", AppConfig.getAppId())
                .putParam("appKey", AppConfig.getSecretKey())
                .putParam("userId", userId)
                .putParam("token", HexUtils.encodeHex(token))
                .putParam("trainMode", trainMode.getValue())
                .putParam("pkgName", AppConfig.getContext().getPackageName())
                .putParam("pkgSign", IflyEnviroment.getAppSignature(AppConfig.getContext(), "md5"))
                .getJson();
        invokeJavascript("notifyInitParam", jsonObject);
    }

    /**
     * success is sent as 1 or 0 rather than as a JSON boolean.
     */
    void notifyRecordPermission(String id, boolean isSuccess) {
        Logging.d(notifierTag, "notifyRecordPermission()| isSuccess = " + isSuccess);
        final JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .putParam("success", isSuccess ? 1 : 0)
                .getJson();
        invokeJavascript("notifyRecordPermission", jsonObject);
    }

    void notifyRecordBegin(String id) {
        Logging.d(notifierTag, "notifyRecordBegin()| id= " + id);
        final JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .getJson();
        invokeJavascript("notifyRecordBegin", jsonObject);
    }

    /**
     * The path is hex-encoded, matching JsAbility, which hex-decodes the paths the page sends back
     * for playAudio and uploadFile.
     */
    void notifyRecordEnd(String id, String filePath) {
        Logging.d(notifierTag, "notifyRecordEnd()| id= " + id + " filePath= " + filePath);
        final JSONObject jsonObject =
                JsonParamBuilder.create()
                        .putParam("id", id)
                        .putParam("filePath", HexUtils.encodeHex(filePath))
                        .getJson();
        invokeJavascript("notifyRecordEnd", jsonObject);
    }

    /**
     * Only the description is sanitized; id and code are passed as given.
     */
    void notifyRecordError(String id,String errorCode, String errorDesc) {
        errorDesc = sanitizeMessage(errorDesc);
        Logging.d(notifierTag, "notifyRecordError()| id= " + id + " errorCode= " + errorCode + " errorDesc= " + errorDesc);
        final JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .putParam("errorCode", errorCode)
                .putParam("errorDesc", errorDesc)
                .getJson();
        invokeJavascript("notifyRecordError", jsonObject);
    }

    void notifyPlayBegin(String id) {
        Logging.d(notifierTag, "notifyPlayBegin()| id= " + id);
        JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .getJson();
        invokeJavascript("notifyPlayBegin", jsonObject);
    }

    void notifyPlayEnd(String id) {
        Logging.d(notifierTag, "notifyPlayEnd()| id= " + id);
        JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .getJson();
        invokeJavascript("notifyPlayEnd", jsonObject);
    }

    void notifyPlayInterrupted(String id) {
        Logging.d(notifierTag, "notifyPlayInterrupted()| id= " + id);
        JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .getJson();
        invokeJavascript("notifyPlayInterrupted", jsonObject);
    }

    void notifyPlayError(String id, String errorCode, String errorDesc) {
        errorDesc = sanitizeMessage(errorDesc);
        Logging.d(notifierTag, "notifyPlayError()| id= " + id + " errorCode= " + errorCode + " errorDesc= " + errorDesc);
        final JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .putParam("errorCode", errorCode)
                .putParam("errorDesc", errorDesc)
                .getJson();
        invokeJavascript("notifyPlayError", jsonObject);
    }

    /**
     * fileUrl is hex-encoded the same way as file paths.
     */
    void notifyUploadSuccess(String id, String fileUrl) {
        Logging.d(notifierTag, "notifyUploadSuccess()| id= " + id + " fileUrl= " + fileUrl);
        final JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .putParam("fileUrl", HexUtils.encodeHex(fileUrl))
                .getJson();
        invokeJavascript("notifyUploadSuccess", jsonObject);
    }

    void notifyUploadError(String id, String errorCode, String errorDesc) {
        errorDesc = sanitizeMessage(errorDesc);
        Logging.d(notifierTag, "notifyUploadError()| id= " + id + " errorCode= " + errorCode + " errorDesc= " + errorDesc);
        final JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .putParam("errorCode", errorCode)
                .putParam("errorDesc", errorDesc)
                .getJson();
        invokeJavascript("notifyUploadError", jsonObject);
    }

    /**
     * result is passed to the page unchanged.
     */
    void notifyNoiseDetection(String id, String result) {
        Logging.d(notifierTag, "notifyNoiseDetection()| result= " + result);
        final JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .putParam("result", result)
                .getJson();
        invokeJavascript("notifyNoiseDetection", jsonObject);
    }

    /**
     * code is 1 for success and 0 otherwise.
     */
    void notifyNoiseComplete(String id, boolean isSuccess) {
        Logging.d(notifierTag, "notifyNoiseComplete()| isSuccess= " + isSuccess);
        final JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .putParam("code", isSuccess ? 1 : 0)
                .getJson();
        invokeJavascript("notifyNoiseComplete", jsonObject);
    }

    /**
     * imageData is the base64 text from VoicePictureCallback, sent as is and written whole to the
     * debug log.
     */
    void notifyVoicePictureSuccess(String id, String imageData) {
        Logging.d(notifierTag, "notifyVoicePictureSuccess()| id= " + id + " imageData= " + imageData);
        final JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .putParam("imageData", imageData)
                .getJson();
        invokeJavascript("notifyVoicePictureSuccess", jsonObject);
    }

    /**
     * errorDesc is not sanitized here; its callers pass fixed texts such as picture over size.
     */
    void notifyVoicePictureError(String id, String errorCode, String errorDesc) {
        Logging.d(notifierTag, "notifyVoicePictureError()| id= " + id + " errorCode= " + errorCode + " errorDesc= " + errorDesc);
        final JSONObject jsonObject = JsonParamBuilder.create()
                .putParam("id", id)
                .putParam("errorCode", errorCode)
                .putParam("errorDesc", errorDesc)
                .getJson();
        invokeJavascript("notifyVoicePictureError", jsonObject);
    }

    public final static String charsetName = "UTF8";
    public final static String paramSeparator = ", ";
}
