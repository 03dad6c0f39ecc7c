/*
 * Keeps one TtsSynthesizer per EngineType in a static map, built on the first initSynthesizer call
 * for that type by wrapping the matching engine in a TtsEngineWrapper. getSynthesizer looks the
 * type up and falls back to a shared no-op NullSynthesizer when the type is null or unregistered,
 * so it never returns null. Both methods are synchronized on the class, which guards the map.
 */
package com.iflytek.ys.common.speech.synthesize;

import android.content.Context;

import com.iflytek.ys.common.speech.entities.EngineType;
import com.iflytek.ys.common.speech.entities.TTSEngineConfig;
import com.iflytek.ys.common.speech.entities.TtsSessionParam;
import com.iflytek.ys.common.speech.synthesize.drip.DripTtsEngine;
import com.iflytek.ys.common.speech.synthesize.msc.MscEngine;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.ApnAccessorType;

import java.util.HashMap;
import java.util.Map;

public class TtsSynthesizerFactory {
	private static final String LOG_TAG = "SPEECH_" + "TTSSynthesizerFactory";
	private static TtsSynthesizer defaultSynthesizer = new NullSynthesizer();

	private static Map<EngineType, TtsSynthesizer> synthesizers = new HashMap<EngineType, TtsSynthesizer>();

	public static synchronized void initSynthesizer(Context app,
			EngineType type, TTSEngineConfig config) {
		// Invalid arguments are only logged, and nothing is registered.
		if (app == null || type == null || config == null) {
			Logging.d(LOG_TAG, "createSynthesizer()| param is illegal");
			return;
		}

		TtsSynthesizer synthesizer = synthesizers.get(type);
		// A later call for a type already in the map keeps the first instance, and the new context
		// and config are ignored.
		if (synthesizer == null) {
			// A type with no case leaves synthesizer null, and that null is stored; getSynthesizer
			// then returns the default, and a later call tries again.
			switch (type) {
			case MSC:
				synthesizer = new TtsEngineWrapper(new MscEngine(app, config));
				break;
			case DRIP:
				synthesizer = new TtsEngineWrapper(new DripTtsEngine(app, config));
				break;
			}

			synthesizers.put(type, synthesizer);
		}
	}

	public static synchronized TtsSynthesizer getSynthesizer(EngineType type) {
		TtsSynthesizer synthesizer = null;
		if (type != null) {
			synthesizer = synthesizers.get(type);
		} else {
			Logging.d(LOG_TAG, "getSynthesizer()| param is null");
		}

		if (synthesizer == null) {
			synthesizer = defaultSynthesizer;
		}
		return synthesizer;
	}

	/**
	 * Ignores every call and reports not initialized, not speaking, no audio, an empty encoding
	 * and the MSC type.
	 */
	private static class NullSynthesizer implements TtsSynthesizer {

		@Override
		public boolean isInitialized() {
			return false;
		}

		@Override
		public void init() {
		}

		@Override
		public void setListener(SynthesizerListener l) {
		}

		@Override
		public void setNetworkType(ApnAccessorType apn) {
		}

		@Override
		public String getEncoding() {
			return "";
		}

		@Override
		public EngineType getEngineType() {
			return EngineType.MSC;
		}

		@Override
		public void speak(String identifier, String text,
				TtsSessionParam sessionParam) {
		}

		@Override
		public boolean isSpeaking() {
			return false;
		}

		@Override
		public boolean hasAudio() {
			return false;
		}

		@Override
		public void stop() {
		}

		@Override
		public void destroy() {
		}
	}
}
