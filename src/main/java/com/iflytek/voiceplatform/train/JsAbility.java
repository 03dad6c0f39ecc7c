/*
 * Receives JSON requests from the training web page and turns them into native actions. Recording,
 * playback, upload and noise detection go to the RecordPlayAbility, training results go to the
 * ITrainListener through TrainListenerNotifier, and picture selection goes to the
 * IVoicePictureListener. Every handler but pageFinish parses its argument first and does nothing
 * when the string is empty or not valid JSON, so the page gets no reply in that case. Most
 * handlers pass the page's request id along so replies sent through JsNotifier can be matched to
 * the request. setSession stores the user, token and mode that getInitParam later sends back to
 * the page.
 */
package com.iflytek.voiceplatform.train;

import android.webkit.JavascriptInterface;

import com.iflytek.voiceplatform.base.util.HexUtils;
import com.iflytek.voiceplatform.entities.TrainMode;
import com.iflytek.voiceplatform.interfaces.ITrainListener;
import com.iflytek.voiceplatform.protocol.TrainTaskSerializer;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.file.FileUtils;
import com.iflytek.ys.core.util.json.JsonUtils;
import com.iflytek.ys.core.util.log.Logging;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

class JsAbility implements JsActionHandler {

    /**
     * Package-visible so VoicePictureCallback can send picture results through this same notifier.
     */
    final JsNotifier notifier;
    private final RecordPlayAbility ability;
    private final static String jsTag = "JsAbility";
    private final ITrainListener trainListener;
    private final IVoicePictureListener voicePictureListener;

    JsAbility(JsNotifier notifier, RecordPlayAbility ability, ITrainListener trainListener,
              IVoicePictureListener voicePictureListener) {
        this.notifier = notifier;
        this.ability = ability;
        this.trainListener = trainListener;
        this.voicePictureListener = voicePictureListener;
    }

    /**
     * Set by setSession and null until then, in which case notifyInitParam substitutes empty
     * strings and the PERSON_VOICE mode.
     */
    private String userId;
    private TrainMode trainMode;
    private String token;

    void setSession(String uid, String token, TrainMode trainMode) {
        this.userId = uid;
        this.token = token;
        this.trainMode = trainMode;
    }

    /**
     * Returns null for a null or empty string and for text that JSONObject rejects, logging the
     * exception; callers treat null as a request to ignore.
     */
    private JSONObject parseJson(String jsonParams) {
        JSONObject jsonObject = null;
        if (!StringUtils.isEmpty(jsonParams)) {
            try {
                jsonObject = new JSONObject(jsonParams);
            } catch (Exception e) {
                Logging.d(jsTag, "getJsonObject()| error happened", e);
            }
        }
        return jsonObject;
    }

    /**
     * Checks that a decoded path lies inside the recording directory from
     * RecordPlayAbility.getFilePath. Both paths are made canonical first, so dot-dot segments and
     * symbolic links are resolved before the comparison. An empty path passes, while a null base
     * directory or an IOException fails.
     */
    private boolean isRecordPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        String base = ability.getFilePath();
        if (base == null) {
            return false;
        }
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops sibling names from matching: with base /data/rec,
            // /data/rec/a.pcm passes, while /data/record/a.pcm and /data/rec/../x.pcm (canonical
            // /data/x.pcm) fail.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.equals(basePath) || target.startsWith(prefix);
        } catch (IOException e) {
            Logging.d(jsTag, "isRecordPath()| error happened", e);
            return false;
        }
    }

    /**
     * Replies through notifyInitParam with the page's id and the stored session values.
     */
    @Override
    @JavascriptInterface
    public void getInitParam(String jsonParams) {
        Logging.d(jsTag, "getInitParam()| jsonParams= " + jsonParams);
        JSONObject jsonObject = parseJson(jsonParams);
        if (jsonObject != null) {
            String id = jsonObject.optString("id");
            notifier.notifyInitParam(id, this.userId, this.token, this.trainMode);
        }
    }

    @Override
    @JavascriptInterface
    public void startRecord(String jsonParams) {
        Logging.d(jsTag, "startRecord()| jsonParams= " + jsonParams);
        JSONObject jsonObject = parseJson(jsonParams);
        if (jsonObject != null) {
            String id = jsonObject.optString("id");
            ability.startRecord(id);
        }
    }

    @Override
    @JavascriptInterface
    public void stopRecord(String jsonParams) {
        Logging.d(jsTag, "stopRecord()| jsonParams= " + jsonParams);
        JSONObject jsonObject = parseJson(jsonParams);
        if (jsonObject != null) {
            String id = jsonObject.optString("id");
            ability.stopRecord(id);
        }
    }

    /**
     * filePath arrives hex-encoded; it is decoded and must pass isRecordPath before playback
     * starts, otherwise the request is dropped with only a log entry.
     */
    @Override
    @JavascriptInterface
    public void playAudio(String jsonParams) {
        Logging.d(jsTag, "playAudio()| jsonParams= " + jsonParams);
        JSONObject jsonObject = parseJson(jsonParams);
        if (jsonObject != null) {
            String id = jsonObject.optString("id");
            String filePath = jsonObject.optString("filePath");
            String decodedPath = HexUtils.decodeHex(filePath);
            if (!isRecordPath(decodedPath)) {
                Logging.d(jsTag, "playAudio()| filePath outside record path");
                return;
            }
            ability.playAudio(id, decodedPath);
        }
    }

    @Override
    @JavascriptInterface
    public void stopPlay(String jsonParams) {
        Logging.d(jsTag, "stopPlay()| jsonParams= " + jsonParams);
        JSONObject jsonObject = parseJson(jsonParams);
        if (jsonObject != null) {
            String id = jsonObject.optString("id");
            ability.stopPlay(id);
        }
    }

    @Override
    @JavascriptInterface
    public void uploadFile(String jsonParams) {
        Logging.d(jsTag, "uploadFile()| jsonParams= " + jsonParams);
        JSONObject jsonObject = parseJson(jsonParams);
        if (jsonObject != null) {
            String id = jsonObject.optString("id");
            // The page's token field carries the hex-encoded upload address, decoded at the call
            // below; only the file path is checked against the recording directory.
            String url = jsonObject.optString("token");
            String filePath = jsonObject.optString("filePath");
            String compressCode = jsonObject.optString("compressCode");
            String decodedPath = HexUtils.decodeHex(filePath);
            if (!isRecordPath(decodedPath)) {
                Logging.d(jsTag, "uploadFile()| filePath outside record path");
                return;
            }
            ability.uploadFile(id, HexUtils.decodeHex(url), decodedPath, compressCode);
        }
    }

    @Override
    @JavascriptInterface
    public void trainFinish(String jsonParams) {
        Logging.d(jsTag, "trainFinish()| jsonParams= " + jsonParams);
        JSONObject jsonObject = parseJson(jsonParams);
        if (jsonObject != null) {
            String id = jsonObject.optString("id");
            // Removes the recording directory before the finish notification is sent, together
            // with the taskIds array parsed through TrainTaskSerializer.
            FileUtils.deleteFileFromPath(ability.getFilePath());
            TrainListenerNotifier.notifyTrainFinish(trainListener,
                    JsonUtils.parseArrayOpt(jsonObject, "taskIds", TrainTaskSerializer.INSTANCE));
        }
    }

    @Override
    @JavascriptInterface
    public void trainError(String jsonParams) {
        Logging.d(jsTag, "trainError()| jsonParams= " + jsonParams);
        JSONObject jsonObject = parseJson(jsonParams);
        if (jsonObject != null) {
            String id = jsonObject.optString("id");
            // optString yields an empty string for a missing key, so a page that omits the error
            // fields still triggers notifyTrainError, with empty values.
            String errorCode = jsonObject.optString("errorCode");
            String errorDesc = jsonObject.optString("errorDesc");
            TrainListenerNotifier.notifyTrainError(trainListener, errorCode, errorDesc);
        }
    }

    /**
     * Forwards to the listener without reading the argument, so even empty or malformed JSON ends
     * the page.
     */
    @Override
    @JavascriptInterface
    public void pageFinish(String jsonParams) {
        Logging.d(jsTag, "pageFinish()| jsonParams= " + jsonParams);
        TrainListenerNotifier.notifyPageFinish(trainListener);
    }

    @Override
    @JavascriptInterface
    public void startNoiseDetection(String jsonParams) {
        Logging.d(jsTag, "startNoiseDetection()| jsonParams= " + jsonParams);
        JSONObject jsonObject = parseJson(jsonParams);
        if (jsonObject != null) {
            String id = jsonObject.optString("id");
            String time = jsonObject.optString("time");
            // time is sent as a string and converted with StringUtils.parseInt into the seconds
            // argument of startNoiseDetection.
            ability.startNoiseDetection(id, StringUtils.parseInt(time));
        }
    }

    @Override
    @JavascriptInterface
    public void setVoicePicture(String jsonParams) {
        JSONObject jsonObject = parseJson(jsonParams);
        if (jsonObject != null) {
            String id = jsonObject.optString("id");
            // Without a picture listener the page gets error 603 at once; otherwise a
            // VoicePictureCallback bound to this id relays the chosen image or the failure back
            // later.
            if (voicePictureListener == null) {
                Logging.d(jsTag, "setVoicePicture()| mVoicePictureListener is null");
                notifier.notifyVoicePictureError(id, "603", "voicePictureListener is null");
            } else {
                voicePictureListener.chooseVoicePicture(new VoicePictureCallback(this, id));
            }
        }
    }
}
