/*
 * Drives one text-to-speech session at a time. speak() checks the input and the network, moves the
 * state machine to RUNNING, picks an engine, starts the audio player and opens a text session in
 * it. The engine's audio chunks then flow through an EngineListener into the player, while
 * progress reaches the caller's ISynthesizeListener via SynthesizeListenerNotifier. Player events
 * come back through playerListener, and a completed play or stopSpeak clears the ids and returns
 * the state to IDLE. preSynthesize queues one more text, which is synthesized into the same player
 * once the current engine run ends successfully.
 */
package com.iflytek.ys.common.speech;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.ys.common.speech.playback.AudioPlayer;
import com.iflytek.ys.common.speech.playback.PlayStateListener;
import com.iflytek.ys.common.speech.playback.SpeechAudioPlayer;
import com.iflytek.ys.common.speech.entities.AbsLogInfo;
import com.iflytek.ys.common.speech.entities.AudioData;
import com.iflytek.ys.common.speech.entities.EngineType;
import com.iflytek.ys.common.speech.entities.SynthesizeStatus;
import com.iflytek.ys.common.speech.entities.TTSEngineConfig;
import com.iflytek.ys.common.speech.entities.TtsSessionParam;
import com.iflytek.ys.common.speech.interfaces.IAudioProcessor;
import com.iflytek.ys.common.speech.interfaces.ILogCallback;
import com.iflytek.ys.common.speech.interfaces.ISynthesizeListener;
import com.iflytek.ys.common.speech.interfaces.ISynthesizer;
import com.iflytek.ys.common.speech.synthesize.TtsSynthesizer;
import com.iflytek.ys.common.speech.synthesize.TtsSynthesizerFactory;
import com.iflytek.ys.common.speech.utils.NetworkMonitor;
import com.iflytek.ys.common.speech.utils.TitleExtractor;
import com.iflytek.ys.core.thread.TaskRunner;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.ApnAccessorType;
import com.iflytek.ys.core.util.system.IflyEnviroment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Session ids are System.currentTimeMillis() values. INVALID_ID marks that no session exists and
 * is what every refused speak returns.
 */
class SpeakSynthesizer implements ISynthesizer {
    private static final String TAG = "SPEECH_SpeakSynthesizer";
    public static final int INVALID_ID = -1;
    private final Context appContext;
    /**
     * Id of the session started by speak. It is set back to INVALID_ID on stop, completion or
     * destroy, and it is the id reported in all player-side notifications, including those for
     * pre-synthesized text.
     */
    private long synthesizeId = INVALID_ID;
    private final TTSEngineConfig engineConfig;
    private TtsSynthesizer engine;
    private AudioPlayer player;
    /**
     * Parameters of the current speak, reused unchanged when pending pre-synthesis text is sent to
     * the engine; reset clears them.
     */
    private TtsSessionParam sessionParam;
    /**
     * Listener of the most recent legal speak. reset leaves it in place.
     */
    private ISynthesizeListener listener;
    private ILogCallback logCallback;
    private IAudioProcessor audioProcessor;
    private NetworkMonitor networkMonitor;
    /**
     * 当前合成播放的text文本
     */
    private volatile String lastText;


    /**
     * Only the application context is kept, so the long-lived synthesizer holds no reference to
     * the caller's context.
     */
    SpeakSynthesizer(Context context, TTSEngineConfig engineConfig) {
        this.appContext = context.getApplicationContext();
        this.engineConfig = engineConfig;
    }

    /**
     * 线程安全的state machine
     */
    private SynthesizeStateMachine stateMachine = new SynthesizeStateMachine();

    /**
     * The player is built once and reused by every later speak. The audio processor and play-state
     * listener are wired in only at creation, which is why setAudioProcessor also forwards to an
     * existing player.
     */
    private void initPlayer(Context context) {
        if (null == player) {
            player = new SpeechAudioPlayer(context);
            player.setAudioProcessor(audioProcessor);
            player.setPlayStateListener(playerListener);
        }
    }

    /**
     * Built once. The callback reads the engine field when it fires, so network changes reach
     * whichever engine the latest speak chose and are ignored before the first speak.
     */
    private void initNetworkMonitor() {
        if (null == networkMonitor) {
            networkMonitor = new NetworkMonitor(appContext, new NetworkMonitor.NetworkListener() {
                @Override
                public void onNetworkChanged(ApnAccessorType networkType) {
                    if (null != engine) {
                        engine.setNetworkType(networkType);
                    }
                }
            });
        }
    }

    @Override
    public void setLogCallback(ILogCallback logCallback) {
        this.logCallback = logCallback;
    }

    @Override
    public void setAudioProcessor(IAudioProcessor audioProcessor) {
        this.audioProcessor = audioProcessor;
        if (null != player) {
            player.setAudioProcessor(audioProcessor);
        }
    }

    /**
     * Only forwards to an engine that already exists; before the first speak the engine field is
     * null and this does nothing.
     */
    @Override
    public void init() {
        Logging.d(TAG, "init()");
        if (null != engine) {
            engine.init();
        }
    }

    /**
     * Returns the new session id, or INVALID_ID when the text is empty, prop is null, the network
     * is down for a non-purextts engine, or the state machine refuses RUNNING. The first two
     * failures report through the passed listener's onPlayCompleted with codes 800015 and 800008;
     * a refused transition reports nothing.
     */
    @Override
    public long speak(String text, Bundle prop, ISynthesizeListener listener) {
        long id = INVALID_ID;
        Logging.d(TAG, "speak()| text = " + TitleExtractor.extractTitle(text) + "...");
        // Any running or paused session is stopped first so the state is back at IDLE and RUNNING
        // becomes legal. When idle, synthesizeId is INVALID_ID, and the state machine rejects the
        // stop without side effects.
        stopSpeak(synthesizeId);
        if (StringUtils.isEmpty(text) || null == prop) {
            SynthesizeListenerNotifier.notifyPlayCompleted(listener, INVALID_ID, "800015");
        } else {
            TtsSessionParam param = new TtsSessionParam(prop);
            this.sessionParam = param;
            boolean isNetAvailable = IflyEnviroment.isNetworkConnected();
            boolean skipInternetCheck = isPurExttsEngine(param);
            if (!isNetAvailable && !skipInternetCheck) {
                SynthesizeListenerNotifier.notifyPlayCompleted(listener, INVALID_ID, "800008");
            } else {
                // checkTransition returns null only for a real IDLE to RUNNING change. Its
                // "000000" for an unchanged RUNNING state also counts as a refusal here.
                boolean isLegal = (null == stateMachine.checkTransition("speak", SynthesizeStatus.RUNNING));
                if (isLegal) {
                    // The id is the wall-clock time in milliseconds. Its string form is also the
                    // session key passed to engine.speak.
                    id = System.currentTimeMillis();
                    this.synthesizeId = id;
                    // The timeout is armed before the engine starts, so a run that never yields
                    // audio is stopped after param.getDelay() milliseconds.
                    startTimeout(param.getDelay());
                    this.listener = listener;
                    initNetworkMonitor();
                    // The engine type comes from the int "tts_engine" in prop. A new
                    // EngineListener bound to this id replaces the engine's previous listener.
                    engine = createEngine(param, EngineType.parseFromValue(prop.getInt("tts_engine")));
                    engine.setListener(new EngineListener(id));
                    initPlayer(appContext);
                    // The player must start and open the text session before engine.speak, because
                    // engine audio is appended to the player as soon as it arrives.
                    player.start();
                    player.beginTextSession(text);
                    this.lastText = text;
                    engine.speak(String.valueOf(synthesizeId), text, sessionParam);
                }
            }
        }
        return id;
    }

    /**
     * Only compares ids; the state machine is not consulted.
     */
    @Override
    public boolean isSpeaking(long id) {
        boolean isSpeaking = (synthesizeId == id);
        Logging.d(TAG, "isSpeaking()| isSpeaking= " + isSpeaking + " synthesizeId= " + id);
        return isSpeaking;
    }

    /**
     * The state moves to PAUSING before the id is checked. Returns 000000 on success and when
     * already pausing, 800007 from IDLE or STOPPING, and 800014 for another session's id.
     */
    @Override
    public String pauseSpeak(long id) {
        String errorCode = stateMachine.checkTransition("pauseSpeak", SynthesizeStatus.PAUSING);
        if (null == errorCode) {
            Logging.d(TAG, "pauseSpeak()| synthesizeId= " + id + " currentId= " + synthesizeId);
            if (synthesizeId != id) {
                errorCode = "800014";
            } else {
                if (null != player && player.isStarted()) {
                    player.pause();
                }
                errorCode = "000000";
            }
        }
        return errorCode;
    }

    /**
     * Resumes only from PAUSING; otherwise it returns 800007. On a legal move back to RUNNING with
     * a matching id, the player resumes if it was paused.
     */
    @Override
    public String resumeSpeak(long id) {
        String errorCode;
        if (!stateMachine.isPausing()) {
            Logging.d(TAG, "resumeSpeak()| not pausing, return");
            errorCode = "800007";
        } else {
            errorCode = stateMachine.checkTransition("resumeSpeak", SynthesizeStatus.RUNNING);
            if (null == errorCode) {
                Logging.d(TAG, "resumeSpeak()| synthesizeId= " + id + " currentId= " + synthesizeId);
                if (synthesizeId != id) {
                    errorCode = "800014";
                } else {
                    if (null != player && player.isPaused()) {
                        player.resume();
                    }
                    errorCode = "000000";
                }
            }
        }
        return errorCode;
    }

    /**
     * While a session is active, a foreign id is refused with 800014 before the state is touched.
     * Otherwise STOPPING is requested, which fails with 800007 from IDLE.
     */
    @Override
    public String stopSpeak(long id) {
        String errorCode = (synthesizeId != id && stateMachine.isActive())
                ? "800014" : stateMachine.checkTransition("stopSpeak", SynthesizeStatus.STOPPING);
        if (null == errorCode) {
            Logging.d(TAG, "stopSpeak()| synthesizeId= " + id + " currentId= " + synthesizeId);
            if (synthesizeId != id) {
                errorCode = "800014";
            } else {
                // The timeout task is cancelled first so it cannot later act on a session that is
                // being torn down.
                TaskRunner.getBackHandler().removeCallbacks(timeoutTask);
                if (null != engine) {
                    // Detaching the listener before engine.stop keeps any callback the stop
                    // triggers from reaching this object.
                    engine.setListener(null);
                    engine.stop();
                }
                if (null != player) {
                    player.stop();
                }
                // reset returns the state to IDLE so the next speak can move to RUNNING. The
                // interruption is reported to the old listener with the id the caller passed.
                reset();
                SynthesizeListenerNotifier.notifyPlayInterrupted(listener, id);
                errorCode = "000000";
            }
        }
        return errorCode;
    }

    /**
     * Clears the main id, the pre-synthesis id and the pending text. Afterward getCurrentId
     * returns INVALID_ID, so no earlier EngineListener's id matches.
     */
    private void reset() {
        preSynthesizing.set(false);
        synchronized (lock) {
            pendingText = null;
            preSynthesizeId = INVALID_ID;
        }
        synthesizeId = INVALID_ID;
        sessionParam = null;
        stateMachine.reset();
    }


    /**
     * Only accepted while RUNNING or PAUSING, returning a new id for the text or INVALID_ID. A
     * second call before the pending text is taken replaces it, so only the latest pending text is
     * kept.
     */
    @Override
    public long preSynthesize(String content) {
        Logging.d(TAG, "preSynthesize()| text = " + TitleExtractor.extractTitle(content) + "...");
        long id;
        if (!stateMachine.isActive()) {
            Logging.d(TAG, "preSynthesize()| state not right, return");
            id = INVALID_ID;
        } else {
            synchronized (lock) {
                id = System.currentTimeMillis();
                this.pendingText = content;
                this.preSynthesizeId = id;
            }
            // Starts at once only if the engine is idle and no pre-synthesis is running. Otherwise
            // onEnd with 000000 starts it later.
            handlePreSynthesize();
        }
        return id;
    }

    /**
     * 交叉合成中使用的lock
     */
    private final Object lock = new Object();
    /**
     * 当前执行预合成的数据ID
     */
    private long preSynthesizeId = INVALID_ID;
    /**
     * 当前是否在preSynthesize中，即在上一个语音还未合成结束（或播放结束）时，又加入的语音
     */
    private volatile AtomicBoolean preSynthesizing = new AtomicBoolean(false);
    /**
     * 交叉合成中使用的，在前一个语音合成完成后的待合成的语音数据
     */
    private String pendingText;


    /**
     * Releases the monitor, engine and player and resets state without notifying the listener.
     * Because all three fields are set to null, a later speak rebuilds them.
     */
    @Override
    public void destroy() {
        Logging.d(TAG, "destroy()");
        if (null != networkMonitor) {
            networkMonitor.destroy();
            networkMonitor = null;
        }
        if (null != engine) {
            engine.destroy();
            engine = null;
        }
        if (null != player) {
            player.destroy();
            player = null;
        }
        reset();
    }

    /**
     * Each engine run gets its own instance holding the id it was started for. Every callback
     * except onLog compares that id with getCurrentId() and drops events from a replaced or
     * stopped run.
     */
    private class EngineListener implements TtsSynthesizer.SynthesizerListener {
        private long synthesizeId;

        EngineListener(long id) {
            this.synthesizeId = id;
        }

        @Override
        public void onError(EngineType type, String code) {
            long oldSynthesizeId = synthesizeId;
            long newSynthesizeId = getCurrentId();
            boolean isValid = (newSynthesizeId == oldSynthesizeId);
            if (!isValid) {
                Logging.d(TAG, "onInit()| result not for current, synthesizeId : " + newSynthesizeId + " oldSynthesizeId= " + oldSynthesizeId);
            } else if (!stateMachine.isActive()) {
                Logging.d(TAG, "onInit()| status not correct, need RUNNING/PAUSING, current is " + stateMachine.getStatus());
            } else {
                Logging.d(TAG, "onInit()| engineType= " + type + " errorCode= " + code);
            }
        }

        @Override
        public void onBegin() {
            long newSynthesizeId = getCurrentId();
            long oldSynthesizeId = synthesizeId;
            boolean isValid = (newSynthesizeId == oldSynthesizeId);
            if (!isValid) {
                Logging.d(TAG, "onTTSBegin()| result not for current, synthesizeId : " + newSynthesizeId + " oldSynthesizeId= " + oldSynthesizeId);
            } else if (!stateMachine.isActive()) {
                Logging.d(TAG, "onTTSBegin()| status not correct, need RUNNING/PAUSING, current is " + stateMachine.getStatus());
            } else {
                Logging.d(TAG, "onTTSBegin()| synthesizeId= " + newSynthesizeId);
                SynthesizeListenerNotifier.notifyCacheBegin(listener, newSynthesizeId);
            }
        }

        @Override
        public void onAudio(String ssbSession, AudioData audioData, boolean isfirst) {
            if (null == engine) {
                Logging.d(TAG, "onDataArrived()| tts engine is null, return");
            } else {
                long newSynthesizeId = getCurrentId();
                long oldSynthesizeId = synthesizeId;
                boolean isValid = (newSynthesizeId == oldSynthesizeId);
                if (!isValid) {
                    Logging.d(TAG, "onDataArrived()| result not for current, synthesizeId : " + newSynthesizeId + " oldSynthesizeId= " + oldSynthesizeId);
                } else if (!stateMachine.isActive()) {
                    Logging.d(TAG, "onDataArrived()| status not correct, need RUNNING/PAUSING, current is " + stateMachine.getStatus());
                } else {
                    audioData.setText(lastText);
                    if (null != player) {
                        player.appendAudioData(audioData);
                    }
                    if (isfirst) {
                        SynthesizeListenerNotifier.notifyFirstDataArrived(listener, newSynthesizeId, ssbSession, audioData.getAudio());
                    } else {
                        SynthesizeListenerNotifier.notifyCacheProgress(listener, newSynthesizeId, engine.getEncoding(), audioData.getEndPos());
                    }
                }
            }
        }

        @Override
        public void onEnd(String ssbSession, String code) {
            long newSynthesizeId = getCurrentId();
            long oldSynthesizeId = synthesizeId;
            boolean isValid = (newSynthesizeId == oldSynthesizeId);
            if (!isValid) {
                Logging.d(TAG, "onTTSEnd()| result not for current, synthesizeId : " + newSynthesizeId + " oldSynthesizeId= " + oldSynthesizeId);
            } else {
                Logging.d(TAG, "onTTSEnd()| synthesizeId= " + newSynthesizeId + " sessionId= " + ssbSession + " errorCode= " + code);
                preSynthesizing.set(false);
                if (!stateMachine.isActive()) {
                    Logging.d(TAG, "onTTSEnd()| status not correct, need RUNNING/PAUSING, current is " + stateMachine.getStatus());
                } else if ("-1024".equals(code)) {
                    Logging.d(TAG, "onTTSEnd()| canceled by user, do nothing, return");
                } else {
                    if (null != player) {
                        // The error code and the end of the text session go to the player before
                        // the buffer-complete notification. Only a 000000 end then starts pending
                        // pre-synthesis text; after a failed run the text stays pending.
                        player.setErrorCode(code);
                        player.endTextSession(lastText);
                    }
                    SynthesizeListenerNotifier.notifyCacheComplete(listener, newSynthesizeId, code);
                    if ("000000".equals(code)) {
                        handlePreSynthesize();
                    }
                }
            }
        }

        @Override
        public void onLog(AbsLogInfo logInfo) {
            if (null != logCallback) {
                logCallback.onLog(logInfo);
            }
        }
    }

    /**
     * Player events carry no id, so each handler reports the current synthesizeId and relies on
     * the state machine alone to filter stale events.
     */
    private PlayStateListener playerListener = new PlayStateListener() {
        @Override
        public void onPlayBegin() {
            if (!stateMachine.isActive()) {
                Logging.d(TAG, "onPlayStarted()| status not correct, current is " + stateMachine.getStatus());
            } else {
                long newSynthesizeId = synthesizeId;
                Logging.d(TAG, "onPlayStarted()| synthesizeId= " + newSynthesizeId);
                SynthesizeListenerNotifier.notifyPlayBegin(listener, newSynthesizeId);
            }
        }

        @Override
        public void onPlayProgress(int position, int endPos) {
            // Progress is forwarded only while RUNNING, so none reaches the listener while paused.
            if (!stateMachine.isRunning()) {
                Logging.d(TAG, "onPlayProgress()| status not correct, need RUNNING, current is " + stateMachine.getStatus());
            } else {
                long newSynthesizeId = synthesizeId;
                SynthesizeListenerNotifier.notifyPlayProgress(listener, newSynthesizeId, engine.getEncoding(), position, endPos);
            }
        }

        @Override
        public void onPlayPaused() {
            if (!stateMachine.isPausing()) {
                Logging.d(TAG, "onPlayPaused()| status not correct, need PAUSING, current is " + stateMachine.getStatus());
            } else {
                long newSynthesizeId = synthesizeId;
                Logging.d(TAG, "onPlayPaused()| synthesizeId= " + newSynthesizeId);
                SynthesizeListenerNotifier.notifyPlayPaused(listener, newSynthesizeId);
            }
        }

        @Override
        public void onPlayResumed() {
            if (!stateMachine.isRunning()) {
                Logging.d(TAG, "onPlayResumed()| status not correct, need RUNNING, current is " + stateMachine.getStatus());
            } else {
                long newSynthesizeId = synthesizeId;
                Logging.d(TAG, "onPlayResumed()| synthesizeId= " + newSynthesizeId);
                SynthesizeListenerNotifier.notifyPlayResumed(listener, newSynthesizeId);
            }
        }

        @Override
        public void onPlayInterrupted() {
            Logging.d(TAG, "onPlayInterrupted()| synthesizeId= " + synthesizeId);
        }

        @Override
        public void onPlayCompleted(String errorCode) {
            boolean isCorrectState = (stateMachine.isRunning() || (stateMachine.isPausing() && !"000000".equals(errorCode)));
            if (!isCorrectState) {
                Logging.d(TAG, "onPlayCompleted()| status not correct, current is " + stateMachine.getStatus() + ", errorCode= " + errorCode);
            } else {
                long newSynthesizeId = synthesizeId;
                TaskRunner.getBackHandler().removeCallbacks(timeoutTask);
                reset();
                Logging.d(TAG, "onPlayCompleted()| synthesizeId= " + newSynthesizeId + " errorCode= " + errorCode);
                SynthesizeListenerNotifier.notifyPlayCompleted(listener, newSynthesizeId, errorCode);
            }
        }
    };

    /**
     * 合成超时，停止合成
     */
    private Runnable timeoutTask = new Runnable() {
        // Fires on the background handler after the speak delay. If the engine has produced no
        // audio, it stops the session and reports code 800024; once any audio has arrived, it does
        // nothing.
        @Override
        public void run() {
            TtsSynthesizer currentEngine = engine;
            if (null == currentEngine) {
                Logging.d(TAG, "run()| no synthesizer, return");
            } else {
                if (!currentEngine.hasAudio()) {
                    Logging.d(TAG, "time up | no data back, stop msc tts");
                    stopSpeak(synthesizeId);
                    SynthesizeListenerNotifier.notifyPlayCompleted(listener, synthesizeId, "800024");
                } else {
                    Logging.d(TAG, "time up | has data back");
                }
            }
        }
    };

    /**
     * A timeout of zero or less arms nothing, so the session has no watchdog.
     */
    private void startTimeout(long timeout) {
        Logging.d(TAG, "MscPlayerThread TtsWeb Timeout = " + timeout);
        if (timeout > 0) {
            TaskRunner.getBackHandler().postDelayed(timeoutTask, timeout);
        }
    }

    /**
     * The factory is initialized for the requested type and the shared engine config on every
     * call, then returns the synthesizer for that type.
     */
    private TtsSynthesizer createEngine(TtsSessionParam param, EngineType engineType) {
        Logging.d(TAG, "createSynthesizer()| use engine = " + engineType);
        TtsSynthesizerFactory.initSynthesizer(appContext, engineType, engineConfig);
        return TtsSynthesizerFactory.getSynthesizer(engineType);
    }

    /**
     * The read and the clear happen under one lock, so a pending text is handed to the engine at
     * most once even when preSynthesize and onEnd race.
     */
    private String takePendingText() {
        synchronized (lock) {
            String pending = pendingText;
            pendingText = null;
            return pending;
        }
    }

    private long getPreSynthesizeId() {
        synchronized (lock) {
            return preSynthesizeId;
        }
    }

    /**
     * 判断是否使用purextts引擎
     */
    private static boolean isPurExttsEngine(TtsSessionParam param) {
        // Only a non-null param whose engine type is exactly "purextts" bypasses the network check
        // in speak.
        boolean result = (null != param)
                && "purextts".equals(param.getEngineType());
        return result;
    }

    /**
     * 使用当前的播放器，在合成另一个语音时，先调用播放器的{@link AudioPlayer#beginTextSession(String)}, 再调用引擎合成。
     */
    private void handlePreSynthesize() {
        // Any of these defers the start: no engine, an engine still speaking, or a pre-synthesis
        // already running. An empty pending text is consumed and dropped.
        if (null == engine) {
            Logging.d(TAG, "handlePreSynthesize()| tts engine is null, return");
        } else if (engine.isSpeaking()) {
            Logging.d(TAG, "handlePreSynthesize()| tts is running, not begin pre synthesize");
        } else if (preSynthesizing.get()) {
            Logging.d(TAG, "handlePreSynthesize()| is pre synthesizing, return");
        } else {
            String pending = takePendingText();
            if (!TextUtils.isEmpty(pending)) {
                Logging.d(TAG, "handlePreSynthesize()| begin pre synthesize");
                // The flag is set before the new listener and the speak call, so getCurrentId
                // already returns the pre-synthesis id when the engine's first callbacks arrive.
                preSynthesizing.set(true);
                long id = getPreSynthesizeId();
                engine.setListener(new EngineListener(id));
                player.beginTextSession(pending);
                this.lastText = pending;
                engine.speak(String.valueOf(id), pending, sessionParam);
            }
        }
    }

    /**
     * During pre-synthesis, callbacks are matched against preSynthesizeId; otherwise they are
     * matched against synthesizeId.
     */
    private long getCurrentId() {
        return preSynthesizing.get() ? getPreSynthesizeId() : synthesizeId;
    }
}
