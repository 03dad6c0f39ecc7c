/*
 * Adapts a TtsEngine to the TtsSynthesizer interface, running engine speaking and teardown on a
 * dedicated HandlerThread. speak and destroy stop the engine on the caller's thread and then post
 * a message. The handler stops the engine again, initializes it if needed, reports begin and calls
 * engine.speak with an inner listener that wraps raw chunks in AudioData. The atomic speaking and
 * audioArrived flags are shared by caller threads, the handler thread and engine callbacks, and
 * stopAndReset clears both. Messages are handled in posting order, so a destroy posted after a
 * speak frees the engine only after that speak has run.
 */
package com.iflytek.ys.common.speech.synthesize;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.iflytek.ys.common.speech.entities.AbsLogInfo;
import com.iflytek.ys.common.speech.entities.AudioData;
import com.iflytek.ys.common.speech.entities.EngineType;
import com.iflytek.ys.common.speech.entities.TtsSessionParam;
import com.iflytek.ys.common.speech.utils.TitleExtractor;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.ApnAccessorType;

import java.util.concurrent.atomic.AtomicBoolean;

class TtsEngineWrapper implements TtsSynthesizer {
	/**
	 * A MSG_SPEAK message carries a TtsTask in msg.obj, while a MSG_UNINIT message carries no
	 * payload.
	 */
	private static final int MSG_SPEAK = 0;
	private static final int MSG_UNINIT = 1;
	private static final String LOG_TAG = "SPEECH_" + "TTSEngineWrapper";

	/**
	 * Holds the arguments of one speak call while it waits in the handler queue.
	 */
	private static class TtsTask {
		private String requestId;
		private String text;
		private TtsSessionParam sessionParam;

		TtsTask(String requestId, String text, TtsSessionParam sessionParam) {
			this.requestId = requestId;
			this.text = text;
			this.sessionParam = sessionParam;
		}
	}

	private class EngineHandler extends Handler {
		EngineHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SPEAK:
				// Stops whatever session is running first, so a newer speak cancels the previous
				// one.
				stopAndReset();
				speaking.set(true);
				TtsTask task = (TtsTask) msg.obj;
				String requestId = task.requestId;
				String text = task.text;
				TtsSessionParam sessionParam = task.sessionParam;
				Logging.d(LOG_TAG, "handleMessage()| start");
				engine.setSessionParam(sessionParam);
				// If init fails, the listener has already received the failure code through
				// onError, and it gets neither onBegin nor onEnd for this task.
				if (!initEngine()) {
					speaking.set(false);
					break;
				}
				Logging.d(LOG_TAG, "handleMessage()| begin speak");
				ListenerNotifier.notifyBegin(listener);
				Logging.begin();
				// engine.speak runs on the handler thread, and its audio, end and log events
				// arrive through engineListener.
				String ret = engine.speak(requestId, text, engineListener);
				Logging.end(LOG_TAG, "engine speak time is : ");
				Logging.d(LOG_TAG, "handleMessage()| speak error " + ret);
				// A failed speak that did not end through the engine listener, nor was stopped,
				// ends here with its code.
				if (!StringUtils.isEqual("000000", ret) && speaking.compareAndSet(true, false)) {
					ListenerNotifier.notifyEnd(listener, engine.getSessionId(), ret);
				}
				break;
			case MSG_UNINIT:
				Logging.d(LOG_TAG, "handleMessage | UNINIT");
				// The released guard makes repeated destroy calls free the engine only once until
				// the next speak initializes it again. The thread's looper is never quit.
				if (!released) {
					try {
						stopAndReset();
						engine.destroy();
					} catch (Exception e) {
						Logging.e(LOG_TAG, "", e);
					}
					released = true;
					initialized.set(false);
				}
				break;
			}
		}
	}

	private final TtsEngine engine;

	private final EngineHandler handler;

	/**
	 * Set only after init returns "000000" and cleared by destroy. A failed init is retried on
	 * the next speak.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);

	private SynthesizerListener listener;

	private AtomicBoolean speaking = new AtomicBoolean(false);
	private AtomicBoolean audioArrived = new AtomicBoolean(false);
	/**
	 * Set when MSG_UNINIT frees the engine and cleared by a successful initEngine.
	 */
	private boolean released = false;

	TtsEngineWrapper(TtsEngine engine) {
		this.engine = engine;
		// getLooper waits until the started thread has prepared its looper, so the handler is
		// always bound to a live looper.
		HandlerThread thread = new HandlerThread("TTSThread");
		thread.start();
		handler = new EngineHandler(thread.getLooper());
	}

	@Override
	public boolean isInitialized() {
		return initialized.get();
	}

	@Override
	public void init() {
		// Runs initEngine on the caller's thread rather than the handler thread, and the result
		// also reaches the listener through onError.
		Logging.d(LOG_TAG, "init()| init engine success? : " + initEngine());
	}

	@Override
	public void setListener(SynthesizerListener l) {
		this.listener = l;
	}

	/**
	 * Network type has no effect on this wrapper.
	 */
	@Override
	public void setNetworkType(ApnAccessorType apn) {
	}

	@Override
	public String getEncoding() {
		return engine.getEncoding();
	}

	@Override
	public EngineType getEngineType() {
		return engine.getEngineType();
	}

	@Override
	public void speak(String identifier, String text,
			TtsSessionParam sessionParam) {
		Logging.d(LOG_TAG, "speak()| text= " + TitleExtractor.extractTitle(text)+ "...");
		
		// An empty text reports end with "800029" and returns without queuing a task.
		if(StringUtils.isEmpty(text)){
			ListenerNotifier.notifyEnd(listener, null, "800029");
			return;
		}
		
		// Stopping here halts a running session at once, instead of after the new task reaches the
		// front of the queue.
		stopAndReset();
		handler.obtainMessage(MSG_SPEAK, new TtsTask(identifier, text, sessionParam))
				.sendToTarget();
	}

	@Override
	public boolean isSpeaking() {
		return speaking.get();
	}

	@Override
	public boolean hasAudio() {
		return audioArrived.get();
	}

	@Override
	public void stop() {
		Logging.d(LOG_TAG, "stop()");
		try {
			// Passing null removes every pending message, including any queued MSG_SPEAK or
			// MSG_UNINIT.
			handler.removeCallbacksAndMessages(null);
			stopAndReset();
		} catch (Exception e) {
			Logging.e(LOG_TAG, "stop()| error happened", e);
		}
	}

	@Override
	public void destroy() {
		stopAndReset();
		handler.obtainMessage(MSG_UNINIT).sendToTarget();
	}

	/**
	 * 未初始化时初始化引擎，并把初始化结果回调给监听者
	 */
	private boolean initEngine() {
		boolean result = true;
		// When the engine is already initialized, this returns true without calling init again or
		// notifying anyone.
		if (!this.initialized.get()) {
			String errorCode = engine.init();
			// onError is sent for every init attempt, including a successful one with "000000".
			ListenerNotifier.notifyError(listener, engine.getType(), errorCode);
			if (!StringUtils.isEqual("000000", errorCode)) {
				result = false;
			} else {
				this.initialized.set(true);
				released = false;
			}
		}
		return result;
	}

	private void stopAndReset() {
		if (engine != null) {
			engine.stop();
		}
		resetFlags();
	}

	private void resetFlags() {
		speaking.set(false);
		audioArrived.set(false);
	}
	
	/**
	 * Receives the engine's callbacks and translates them into SynthesizerListener calls tagged
	 * with the engine's current session id.
	 */
	private TtsEngine.TtsEngineListener engineListener = new TtsEngine.TtsEngineListener() {
		public void onAudio(byte[] b, boolean firstChunk) {
			audioArrived.set(true);
			AudioData audioData = new AudioData();
			audioData.setAudio(b);
			// The end position is read from the engine at the moment each chunk arrives.
			int endPos = engine.getEndPos();
			audioData.setEndPos(endPos);
			Logging.d(LOG_TAG, "onDataArrived() audioLength = " + b.length + ", ced = " + endPos);
			ListenerNotifier.notifyAudio(listener, engine.getSessionId(), audioData, firstChunk);
		}

		@Override
		public void onEnd(String errorCode) {
			// Clearing speaking here makes the compareAndSet in handleMessage fail, so a failed
			// speak that already ended through this callback is not reported a second time.
			speaking.set(false);
			ListenerNotifier.notifyEnd(listener, engine.getSessionId(), errorCode);
		}

		@Override
		public void onLog(AbsLogInfo logInfo) {
			ListenerNotifier.notifyLog(listener, logInfo);
		}
	};
}
