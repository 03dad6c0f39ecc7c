/*
 * Adapts the static DripTts API to DripEngine. initEngine builds client parameters and marks the
 * instance initialized only when the returned code equals SUCCESS_CODE. synthesize records the
 * current id and callback and then starts synthesis; stop raises the abort flag and then asks
 * DripTts to stop. An inner handler, set on DripTts in the constructor, forwards audio to the
 * latest callback only while the engine is initialized, not aborted, and the id matches the
 * current synthesizeId. initEngine must succeed before synthesize, stop or unInitEngine do any
 * work.
 */
package com.iflytek.ys.common.speech.synthesize.drip.core;

import android.content.Context;

import com.iflytek.driptts.core.DripTts;
import com.iflytek.driptts.core.InnerCallback;
import com.iflytek.ys.common.speech.entities.TTSEngineConfig;
import com.iflytek.ys.common.speech.entities.TtsSessionParam;
import com.iflytek.ys.common.speech.utils.TitleExtractor;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

/**
 * Drip Tts 引擎接口实现类
 */
public class DripEngineImpl implements DripEngine {

    private static final String TAG = "SPEECH_DripTtsEngine";
    /**
     * Set true by a failed start, by stop and by a successful uninit; cleared at each synthesize.
     * While it is true, every audio callback is dropped.
     */
    private volatile boolean aborted = false;
    /**
     * True only after init returns exactly SUCCESS_CODE. Guards synthesize, stop, uninit and audio
     * delivery.
     */
    private volatile boolean initialized = false;

    private Context context;

    private final TTSEngineConfig config;
    /**
     * Replaced on every synthesize call, so only the latest request's callback receives audio or
     * logs.
     */
    private DripCallback callback;

    /**
     * The handler compares each audio event's id with this field, and drops audio tagged with an
     * earlier request's id.
     */
    private String synthesizeId;

    public DripEngineImpl(Context context, TTSEngineConfig config) {
        this.context = context;
        this.config = config;
        // The handler is set up before any init; on every event it reads this instance's flags and
        // current id.
        DripTts.setCallback(new DripCallbackHandler());
    }

    @Override
    public String initEngine() {
        String ret = "";
        // With no context, returns "" and leaves the initialized flag unchanged.
        if (context == null) {
            return ret;
        }

        // Cleared first, so a failed re-init leaves the engine uninitialized instead of keeping an
        // earlier success.
        setInitialized(false);

        String url = config.getDripServerUrl();
        String initParam = DripParamBuilder.buildInitParam(
                config.getDripMscAppId(), config.getUid(), config.getDownloadFrom());

        Logging.d(TAG, "initEngine()| begin, url = " + url +", init param= "+initParam);

        ret = DripTts.initEngine(context, url, initParam);
        Logging.d(TAG, "initEngine ret = " + ret);

        // Only an exact SUCCESS_CODE match counts. A null, empty or other code keeps initialized
        // false, but that code is still returned to the caller.
        if (!StringUtils.isEmpty(ret) && ret.equals(DripErrorCodes.SUCCESS_CODE)) {
            setInitialized(true);
        }

        return ret;
    }

    @Override
    public String unInitEngine() {
        String ret = "";
        if (context == null) {
            return ret;
        }

        // Returns "" without calling DripTts when the engine was never initialized.
        if (!isInitialized()) {
            return ret;
        }

        Logging.d(TAG, "unInitEngine()| uninit engine begin");
        ret = DripTts.unInitEngine(context);
        Logging.d(TAG, "uninit engine ret = " + ret);
        // On success both flags flip, so late audio is dropped by the handler's first check; on
        // failure the state is kept as it was.
        if (!StringUtils.isEmpty(ret) && ret.equals(DripErrorCodes.SUCCESS_CODE)) {
            setInitialized(false);
            setAborted(true);
        }

        return ret;
    }

    /**
     * Returns "" without starting when text is empty or the engine is not initialized; otherwise
     * returns the code from DripTts.startSynthesize.
     */
    @Override
    public String synthesize(String synthesizeId, String text, TtsSessionParam params, DripCallback callback) {

        String ret = "";

        if (StringUtils.isEmpty(text)) {
            Logging.d(TAG, "requestTts text is empty");
            return ret;
        }

        if (!isInitialized()) {
            Logging.d(TAG, "requestTts but init not ok");
            return ret;
        }

        // Cleared before starting, so a stale abort from an earlier stop does not reject this
        // request's audio.
        setAborted(false);

        // Both fields are set before startSynthesize, so the handler can match the id on the very
        // first audio callback.
        this.callback = callback;
        this.synthesizeId = synthesizeId;

        String sessionParam = DripParamBuilder.buildSessionParam(params);
        Logging.d(TAG, "requestTts()| begin, text= " + TitleExtractor.extractTitle(text)+", session param= "+ sessionParam);

        ret = DripTts.startSynthesize(context, text, sessionParam, synthesizeId);
        Logging.d(TAG, "start synthesize ret = " + ret);
        // Any non-success start raises abort, so stray callbacks from this attempt are ignored.
        if(StringUtils.isEmpty(ret) || !ret.equals(DripErrorCodes.SUCCESS_CODE)){
            setAborted(true);
        }

        return ret;
    }

    /**
     * Raises abort before calling DripTts.stop, so local audio delivery ends at once whatever stop
     * returns; a null id is passed as "".
     */
    @Override
    public String stop(String synthesizeId) {

        String ret = "";
        // When not initialized, stop does nothing and returns "".
        if (!isInitialized()) {
            Logging.d(TAG, "requestTts but init not ok");
            return ret;
        }

        if (!isAborted()) {
            setAborted(true);
        }

        if (StringUtils.isEmpty(synthesizeId)) {
            synthesizeId = "";
        }
        Logging.d(TAG, "stop()| stop synthesize begin");
        ret = DripTts.stop(synthesizeId);
        Logging.d(TAG, "stop synthesize ret = " + ret);

        return ret;
    }

    private boolean isAborted() {
        return aborted;
    }

    private void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    private boolean isInitialized() {
        return initialized;
    }

    private void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Filters audio with three checks in order (initialized, not aborted, id equal to the current
     * synthesizeId) and only then invokes the client callback. Log events skip all three checks.
     */
    private class DripCallbackHandler implements InnerCallback {
        @Override
        public void onAudioDataCallback(String sessionId, byte[] audioBuffer, int audioBufferLen, int pos, int totalLen, boolean end, String errorCode, String synthesizeId) {

            if (!isInitialized()) {
                Logging.d(TAG, "tts init not ok");
                return;
            }

            if (isAborted()) {
                Logging.d(TAG, "tts abort flag is true");
                return;
            }

            // 本次合成id
            if (!StringUtils.isEqual(DripEngineImpl.this.synthesizeId, synthesizeId)) {
                Logging.d(TAG, "onAudioDataCallback()| return data not match, currId ="
                        + DripEngineImpl.this.synthesizeId + ", back is " + synthesizeId);
                return;
            }

            Logging.d(TAG, "onAudioDataCallback sessionId = "
                    + sessionId + " audio buffer length = "
                    + audioBuffer.length + " start = " + pos + " end = "
                    + totalLen + " isLast = " + end + " errorCode = " + errorCode
                    + " synthesizeId= " + synthesizeId);

            if (callback != null) {
                // pos and totalLen become the start and end arguments of onAudioData; end becomes
                // isLast.
                callback.onAudioData(sessionId, errorCode, audioBuffer, pos, totalLen, end);
            }

        }

        @Override
        public void onLogDataCallback(String sessionId, String log, int usertag) {
            Logging.d(TAG, "onLogDataCallback sessionId = " + sessionId + " log = " + log);

            // Logs are forwarded even for stopped or stale sessions, because no flag or id check
            // runs here.
            if (callback != null) {
                // DripTtsLogInfo parses the JSON log text; text that cannot be parsed yields an
                // object whose fields keep their defaults.
                DripTtsLogInfo logInfo = new DripTtsLogInfo(log);
                callback.onLogInfo(logInfo);
            }

        }
    }

}
