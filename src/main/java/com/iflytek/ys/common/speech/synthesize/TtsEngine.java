/*
 * Contract for one speech engine as TtsEngineWrapper drives it: set session parameters, init, then
 * speak with a TtsEngineListener that receives audio chunks, an end code and log records; stop and
 * destroy end the work.
 */
package com.iflytek.ys.common.speech.synthesize;

import com.iflytek.ys.common.speech.entities.AbsLogInfo;
import com.iflytek.ys.common.speech.entities.EngineType;
import com.iflytek.ys.common.speech.entities.TtsSessionParam;

public interface TtsEngine {
	EngineType getType();
	
	String getEncoding();
	
	EngineType getEngineType();

	void setSessionParam(TtsSessionParam param);

	String init();

	/**
	 * Returns a result code, and the wrapper treats anything other than "000000" as a failed
	 * start.
	 */
	String speak(String uuid, String text, TtsEngineListener listener);
	
	String getSessionId();
	
	int getEndPos();

	void stop();

	void destroy();
	
	public interface TtsEngineListener {
		void onAudio(byte[] ab, boolean firstChunk);
		
		void onEnd(String errorCode);
		
		void onLog(AbsLogInfo logInfo);
	}
}
