/*
 * Adapts an MscTtsEngine to the TtsEngine interface. init builds and initializes the synthesizer
 * from the application context and config. setSessionParam must also have been called, or speak
 * returns "800015" without synthesizing. speak hands text, session params and the inner
 * MscAudioCallback to the synthesizer, which forwards each audio chunk to the caller's listener;
 * once synthesize returns, speak reports the end code and then the log record. An MscTtsLogHelper
 * gathers timing and session data across one speak call, and the callback feeds it the first-audio
 * time and the session id.
 */
package com.iflytek.ys.common.speech.synthesize.msc;

import android.content.Context;

import com.iflytek.ys.common.speech.entities.AbsLogInfo;
import com.iflytek.ys.common.speech.entities.EngineType;
import com.iflytek.ys.common.speech.entities.TTSEngineConfig;
import com.iflytek.ys.common.speech.entities.TtsSessionParam;
import com.iflytek.ys.common.speech.synthesize.TtsEngine;
import com.iflytek.ys.common.speech.synthesize.msc.engine.MscAudioCallback;
import com.iflytek.ys.common.speech.synthesize.msc.engine.MscTtsEngine;
import com.iflytek.ys.common.speech.utils.TitleExtractor;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

public class MscEngine implements TtsEngine {
    private static final String TAG = "SPEECH_MscEngine";
    private final Context mAppContext;
    private final TTSEngineConfig mConfig;
    /**
     * Set only by setSessionParam; speak refuses to run while it is null, and getSessionId reads
     * its engine type.
     */
    private TtsSessionParam mSessionParam;

    /** The real worker : msc synthesizer */
    private MscTtsEngine mSynthesizer;
    /** Listener to the synthesizer's callback */
    private TtsEngineListener mListener;
    /** The log helper */
    private MscTtsLogHelper mLogHelper = new MscTtsLogHelper();

    public MscEngine(Context context, TTSEngineConfig config) {
        mAppContext = context.getApplicationContext();
        mConfig = config;
    }

    @Override
    public EngineType getType() {
        return EngineType.MSC;
    }

    @Override
    public String getEncoding() {
        return "GB2312";
    }

    @Override
    public EngineType getEngineType() {
        return EngineType.MSC;
    }

    @Override
    public void setSessionParam(TtsSessionParam param) {
        mSessionParam = param;
    }

    @Override
    public String init() {
        Logging.d(TAG, "init()");
        String errorType;
        // init reports "800015" when either dependency is missing, and leaves mSynthesizer
        // untouched.
        if (mAppContext == null || mConfig == null) {
            // Missing context or config
            errorType = "800015";
        } else {
            mSynthesizer = new MscTtsEngine(mAppContext, mConfig);
            mSynthesizer.initialize();
            // "000000" is returned once initialize() comes back, since no failure from it is
            // passed out here.
            errorType = "000000";
        }
        return errorType;
    }

    @Override
    public String speak(String sections, String content, TtsEngineListener listener) {
        Logging.d(TAG, "speak()| text = " + TitleExtractor.extractTitle(content) + " , listener= " + listener);
        String errorType;
        // Check if there's a valid synthesizer and params
        if (mSynthesizer == null) {
            errorType = "800015";
        } else if (mSessionParam == null) {
            errorType = "800015";
        } else {
            // The listener is stored before synthesize because mAudioCallback reads mListener
            // while audio arrives during that call.
            mListener = listener;
            // getBytes() uses the platform default charset, so the logged length is a byte count,
            // not a character count.
            mLogHelper.beginSynthesize(content.getBytes(), mSessionParam.getEngineType(), mSessionParam.getRole(),
                    mSessionParam.getSpeed());
            // Do synthesize work
            errorType = mSynthesizer.synthesize(content, mSessionParam, mAudioCallback, 1 /*synth mode*/);
            if (mListener != null) {
              mListener.onEnd(errorType);
            }
            // endSynthesize returns null for non-cloud sessions or the "-1024" code, so onLog may
            // be handed null.
            AbsLogInfo logInfo = mLogHelper.endSynthesize(errorType);
            if (mListener != null) {
              mListener.onLog(logInfo);
            }
        }
        return errorType;
    }

    @Override
    public String getSessionId() {
        if (mSynthesizer == null) {
            return null;
        }
        // For "purextts" no session id is exposed, so the first-audio handler leaves the log
        // record's sid unset.
        if (mSessionParam != null && "purextts".equals(mSessionParam.getEngineType())) {
            return null;
        }
        return mSynthesizer.getSid();
    }

    @Override
    public int getEndPos() {
        // Reports 0 before init.
        return mSynthesizer == null ? 0 : mSynthesizer.getProgress();
    }

    @Override
    public void stop() {
        Logging.d(TAG, "stop()");
        if (mSynthesizer != null) {
            mSynthesizer.stop();
        }
    }

    @Override
    public void destroy() {
        Logging.d(TAG, "destroy()");
        if (mSynthesizer != null) {
            mSynthesizer.destroy();
        }
    }

    private String toErrorCode(int code) {
        return code == 0 ? "000000" : String.valueOf(code);
    }

    /** Msc synthesizer callback */
    private MscAudioCallback mAudioCallback = new MscAudioCallback() {
        @Override
        public boolean onAudio(byte[] audio, boolean firstData) {
            Logging.d(TAG, "onAudioGet()| firstData = " + firstData + " data.len=" + audio.length);
            // Only the first chunk stamps the first-audio time and copies the current session id;
            // a null or empty id is not recorded.
            if (firstData) {
                mLogHelper.onFirstAudio();
                // first audio, update session id
                String sid = getSessionId();
                if (!StringUtils.isEmpty(sid)) {
                    mLogHelper.setSid(sid);
                }
            }
            if (mListener != null) {
                mListener.onAudio(audio, firstData);
            }
            // Every chunk is accepted by returning true.
            return true;
        }

        @Override
        public void onEvent(int errorCode, int progress) {}
    };
}
