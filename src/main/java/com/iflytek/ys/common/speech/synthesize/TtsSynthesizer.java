/*
 * Public contract for a speech synthesizer: callers set a listener, optionally call init, then
 * speak text under an identifier and receive begin, audio, end, init-result and log callbacks;
 * stop and destroy end the work.
 */
package com.iflytek.ys.common.speech.synthesize;

import com.iflytek.ys.common.speech.entities.AbsLogInfo;
import com.iflytek.ys.common.speech.entities.AudioData;
import com.iflytek.ys.common.speech.entities.EngineType;
import com.iflytek.ys.common.speech.entities.TtsSessionParam;
import com.iflytek.ys.core.util.system.ApnAccessorType;

public interface TtsSynthesizer {
	boolean isInitialized();
	
	void init();

	void setListener(SynthesizerListener l);
	
	void setNetworkType(ApnAccessorType apn);
	
	String getEncoding();

	EngineType getEngineType();

	/**
	 * TtsEngineWrapper queues this work and returns at once, and results arrive only through the
	 * listener.
	 */
	void speak(String identifier, String text, TtsSessionParam sessionParam);

	boolean isSpeaking();

	boolean hasAudio();
	
	void stop();

	void destroy();
	
	public interface SynthesizerListener {
		/**
		 * 返回合成的音频数据
		 */
		void onAudio(String utteranceId, AudioData audioData,
				boolean sentenceEnd);

		/**
		 * 合成开始前的回调
		 */
		void onBegin();

		/**
		 * 合成结束时的回调
		 */
		void onEnd(String uuid, String errorCode);

		/**
		 * 引擎初始化后的回调，返回引擎类型和初始化结果码
		 */
		void onError(EngineType type, String errorCode);
		
		/**
		 * Receives engine log records exactly as the engine produced them.
		 */
		void onLog(AbsLogInfo logInfo);
	}
}
