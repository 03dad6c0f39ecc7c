/*
 * Static helpers pass each synthesizer event on to a SynthesizerListener only when that listener
 * is non-null, so callers can use a listener that was never set without checking it first.
 */
package com.iflytek.ys.common.speech.synthesize;

import com.iflytek.ys.common.speech.entities.AbsLogInfo;
import com.iflytek.ys.common.speech.entities.AudioData;
import com.iflytek.ys.common.speech.entities.EngineType;

class ListenerNotifier {

	static void notifyBegin(TtsSynthesizer.SynthesizerListener l) {
		if (l != null) {
			l.onBegin();
		}
	}

	/**
	 * isSentenceEnd is passed through unchanged, and TtsEngineWrapper fills it with the engine's
	 * firstChunk flag.
	 */
	static void notifyAudio(TtsSynthesizer.SynthesizerListener l, String uuid, AudioData data,
			boolean isSentenceEnd) {
		if (l != null) {
			l.onAudio(uuid, data, isSentenceEnd);
		}
	}

	static void notifyEnd(TtsSynthesizer.SynthesizerListener l, String uuid, String errorCode) {
		if (l != null) {
			l.onEnd(uuid, errorCode);
		}
	}

	static void notifyError(TtsSynthesizer.SynthesizerListener l, EngineType sessionType,
			String errorCode) {
		if (l != null) {
			l.onError(sessionType, errorCode);
		}
	}

	static void notifyLog(TtsSynthesizer.SynthesizerListener l, AbsLogInfo logInfo) {
		if (l != null) {
			l.onLog(logInfo);
		}
	}
}
