/*
 * Implements TtsEngine over a DripEngine session that is created on the first init and reused
 * after that. speak stores the listener, resets per-utterance state and starts synthesis with a
 * fresh SessionCallback. That callback records the session id and end position from each audio
 * callback and forwards audio, end and log events to the listener. Drip's success code is mapped
 * to "000000" in the codes that init and speak return and in end codes, so the wrapper can test a
 * single value. setSessionParam has to come before speak, because synthesize reads the stored
 * parameters.
 */
package com.iflytek.ys.common.speech.synthesize.drip;

import android.content.Context;

import com.iflytek.ys.common.speech.entities.EngineType;
import com.iflytek.ys.common.speech.entities.TTSEngineConfig;
import com.iflytek.ys.common.speech.entities.TtsSessionParam;
import com.iflytek.ys.common.speech.synthesize.TtsEngine;
import com.iflytek.ys.common.speech.synthesize.drip.core.DripTtsLogInfo;
import com.iflytek.ys.common.speech.synthesize.drip.core.DripEngineImpl;
import com.iflytek.ys.common.speech.synthesize.drip.core.DripCallback;
import com.iflytek.ys.common.speech.synthesize.drip.core.DripEngine;
import com.iflytek.ys.common.speech.synthesize.drip.core.DripErrorCodes;
import com.iflytek.ys.common.speech.utils.TitleExtractor;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

public class DripTtsEngine implements TtsEngine {
	private static final String LOG_TAG = "SPEECH_" + "DripEngine";

	/**
	 * Holds the end position from the most recent audio callback and is reset to 0 for each
	 * utterance.
	 */
	private int endPos;
	/**
	 * Set to true by resetState and cleared in onAudioData.
	 */
	private boolean firstChunk;

	private DripEngine session;

	private TtsEngineListener listener;

	/**
	 * Stays null until a callback arrives with a non-empty uuid, and stop passes it to the
	 * session.
	 */
	private String sessionId;
	private TtsSessionParam sessionParam;

	private final Context context;
	private final TTSEngineConfig config;

	public DripTtsEngine(Context context, TTSEngineConfig config) {
		this.context = context;
		this.config = config;
	}

	@Override
	public EngineType getType() {
		return EngineType.DRIP;
	}

	@Override
	public String getEncoding() {
		return "utf-8";
	}

	@Override
	public EngineType getEngineType() {
		return EngineType.DRIP;
	}

	@Override
	public void setSessionParam(TtsSessionParam param) {
		this.sessionParam = param;
	}

	@Override
	public String init() {
		Logging.d(LOG_TAG, "init()");
		// The same DripEngineImpl is reused, so an init after destroy reinitializes the existing
		// session object.
		if (session == null) {
			session = new DripEngineImpl(context, config);
		}
		resetState();
		return normalizeCode(session.initEngine());
	}

	@Override
	public String speak(String uuid, String text, TtsEngineListener l) {
		Logging.d(LOG_TAG, "speak()| text= " + TitleExtractor.extractTitle(text)
				+ " , listener= " + l);
		this.listener = l;
		// Clears the id and end position so getSessionId and getEndPos never return values from
		// the previous utterance.
		resetState();
		// The callback reads the listener field, so its events always go to the listener of the
		// latest speak.
		String ret = session.synthesize(uuid, text,
				sessionParam, new SessionCallback());
		ret = normalizeCode(ret);
		Logging.d(LOG_TAG, "startSpeak ret = " + ret);
		return ret;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public int getEndPos() {
		return endPos;
	}

	@Override
	public void stop() {
		Logging.d(LOG_TAG, "stop()");
		if (session != null) {
			// Passes the recorded session id, which is null before the first callback and after
			// resetState.
			String ret = session.stop(getSessionId());
			Logging.d(LOG_TAG, "stop()| errorCode = " + normalizeCode(ret));
		}
	}

	@Override
	public void destroy() {
		Logging.d(LOG_TAG, "destroy()");
		if (session != null) {
			String ret = session.unInitEngine();
			Logging.d(LOG_TAG, "destroy()| errorCode= " + normalizeCode(ret));
		}
	}

	private void resetState() {
		sessionId = null;
		endPos = 0;
		firstChunk = true;
	}

	private static void notifyEnd(TtsEngineListener listener, String errorCode) {
		if (listener != null) {
			listener.onEnd(errorCode);
		}
	}
	
	/**
	 * 将 Drip 引擎的成功码转换为统一的成功码
	 */
	private String normalizeCode(String code) {
		// Calling equals on the constant handles a null code, which is returned unchanged; any
		// other non-success code is also passed through as it is.
		if (DripErrorCodes.SUCCESS_CODE.equals(code)) {
			code = "000000";
		}
		return code;
	}

	private class SessionCallback implements DripCallback {

		@Override
		public void onAudioData(String uuid, String errorCode,
				byte[] audio, int startPos, int endPos, boolean sentenceEnd) {
			// A callback without a session id ends the utterance with an empty code and forwards
			// no audio.
			if (StringUtils.isEmpty(uuid)) {
				Logging.d(LOG_TAG, "onAudioCallback session id is empty");
				notifyEnd(listener, "");
			} else {
				if (firstChunk) {
					firstChunk = false;
				}
				
				String errCode = normalizeCode(errorCode);
				sessionId = uuid;
				DripTtsEngine.this.endPos = endPos;
				// A sentenceEnd callback ends the utterance instead of forwarding its bytes; for
				// example, a callback with Drip's success code and sentenceEnd true reaches the
				// listener as onEnd("000000").
				if (sentenceEnd) {
					notifyEnd(listener, errCode);
				} else if (listener != null) {
					listener.onAudio(audio, firstChunk);
				}
			}

		}

		@Override
		public void onLogInfo(DripTtsLogInfo logInfo) {
			Logging.d(LOG_TAG, "onLogCallback log info = " + logInfo.toString());
			if (listener != null) {
				listener.onLog(logInfo);
			}
		}
	}
}
