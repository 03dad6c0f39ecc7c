/*
 * Adapts a ParallelSynthesizer, which synthesizes and plays text, to the TtsPlayer interface. play
 * moves the start offset to a sentence boundary, builds SynthesizeParams from the PlayConfig and
 * starts synthesis. The synthesizer's listener then drives playState and forwards start, pause,
 * error and progress events to the PlayerCallback and OnPlayerEventListener. Progress positions
 * arrive relative to the trimmed text and are shifted back by offset. setConfig either
 * re-synthesizes the current sentence at once while playing, or sets needsRebroadcast so the next
 * resume does it.
 */
package com.alnedex.hmreader.app.player;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.player.OnPlayerEventListener;
import com.iflytek.lab.player.PlayState;
import com.iflytek.lab.player.PlayerErrorCode;
import com.iflytek.lab.synthesize.SynthesizeParams;
import com.iflytek.lab.synthesize.multisynthesizer.ISynthesizeListener;
import com.iflytek.lab.synthesize.multisynthesizer.ParallelSynthesizer;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.async.AsyncProxy;

/**
 * 使用[多帧合成并行播放]引擎作为TTS播放器
 *
 */
public class DripTtsPlayer implements TtsPlayer {
    //播放状态：0 已释放，1 已停止，2 已完成，3 准备中，4 播放中，5 已暂停
    private int playState = 0;
    /**
     * Passed to the ParallelSynthesizer constructor; the shorter constructor uses 1.
     */
    private final int synthesizerCount;
    private String text;
    /**
     * Index in text where synthesis starts; added to every progress position so listeners see
     * positions in the full text.
     */
    private int offset;
    /**
     * Starts at -1 so the first progress event with a non-negative index counts as a word change.
     */
    private int lastWordIndex = -1;
    /**
     * Raw, unshifted end of the last progress range; used only to detect a sentence change.
     */
    private int lastProgressEnd;
    /**
     * Set by setConfig when not playing; consumed by resume and cleared by play.
     */
    private boolean needsRebroadcast;
    private PlayConfig ttsPlayerParams;
    private PlayerCallback ttsEventListener;
    private OnPlayerEventListener playerEventListener;//播放器事件监听
    /**
     * Passed back with every listener event so the receiver can tell players apart.
     */
    private int playerId;

    //多帧合成并行播放引擎
    private ParallelSynthesizer synthesizer;

    /**
     * initPlayer runs here, so the 0 to 1 state change is reported before setEventListener can
     * have been called.
     */
    public DripTtsPlayer(Context context, PlayConfig ttsPlayerParams, int playerId, int synthesizerCount) {
        Logging.d("DripTTSPlayer", "DripTTSPlayer() ttsPlayerParams = " + ttsPlayerParams + ", id = " + playerId);
        this.ttsPlayerParams = ttsPlayerParams;
        this.playerId = playerId;
        this.synthesizerCount = synthesizerCount;
        initPlayer(context);
    }

    public DripTtsPlayer(Context context, PlayConfig ttsPlayerParams, int playerId) {
        this(context, ttsPlayerParams, playerId, 1);
    }

    /**
     * Called at the start of each play so progress tracking and any pending rebroadcast from
     * earlier text do not leak into the new one.
     */
    private void resetState() {
        needsRebroadcast = false;
        lastProgressEnd = 0;
        text = null;
        offset = 0;
        lastWordIndex = -1;
    }

    //初始化引擎
    private void initPlayer(Context context) {
        Logging.d("DripTTSPlayer", "initPlayer()");
        // Guards against building a second engine; the synthesizer is created once per instance.
        if (synthesizer == null) {
            synthesizer = new ParallelSynthesizer(synthesizerCount);
            //设置预合成段落数
            synthesizer.setPreSynthesizeParasCount(1);
            //设置分词阈值，大于此阈值时进行分词
            synthesizer.setWordSplitterThreshold(1000);
            //初始化状态
            setPlayState(1);
            //设置合成监听器
            synthesizer.setISynthesizeListener(new ISynthesizeListener() {
                @Override
                public void onBegin() {
                    Logging.d("DripTTSPlayer", "onBegin()");
                    // State 3 (preparing) lasts until onPlayStart moves it to 4.
                    setPlayState(3);
                }

                @Override
                public void onPrepared() {
                    Logging.d("DripTTSPlayer", "onPrepared()");
                }

                @Override
                public void onPlayStart() {
                    Logging.d("DripTTSPlayer", "onPlayStart()");
                    setPlayState(4);
                    getTtsEventListener().onStart();
                }

                @Override
                public void onResume() {
                    Logging.d("DripTTSPlayer", "onResume()");
                    setPlayState(4);
                    // A resume is reported to the callback as onStart, the same as a fresh start.
                    getTtsEventListener().onStart();
                }

                @Override
                public void onPause() {
                    Logging.d("DripTTSPlayer", "onPause()");
                    setPlayState(5);
                    getTtsEventListener().onPause();
                }

                @Override
                public void onFinish() {
                    Logging.d("DripTTSPlayer", "onFinish()");
                    // Only the state changes on finish; neither callback receives a completion
                    // event.
                    setPlayState(2);
                }

                @Override
                public void onInterrupt() {
                    Logging.d("DripTTSPlayer", "onInterrupt()");
                }

                @Override
                public void onError(String msg, int errorCode) {
                    Logging.d("DripTTSPlayer", "onError() msg = " + msg + ", errorCode = " + errorCode);
                    // Errors drop the state to 1 and are reported twice: as play info with the
                    // code as a string, and as a player error with PLAY_ERROR_EXCEPTION_HIGH.
                    setPlayState(1);
                    getTtsEventListener().onPlayInfo(String.valueOf(errorCode), msg);
                    Exception e = new Exception(msg, null);
                    getPlayerEventListener().onPlayerError(playerId, PlayerErrorCode.PLAY_ERROR_EXCEPTION_HIGH, e);
                }

                @Override
                public void onProgress(int index, int start, int end) {
                    // Compared before shifting, since lastProgressEnd stores raw values. Example:
                    // offset 120 and raw (5, 0, 12) are reported as index 125 with range 120 to
                    // 132.
                    boolean isSentenceChanged = end != lastProgressEnd;
                    lastProgressEnd = end;
                    index += offset;
                    start += offset;
                    end += offset;
                    boolean wordChanged = index != lastWordIndex;
                    lastWordIndex = index;

                    Logging.d("DripTTSPlayer", "onProgress() index = " + index + ", startPos = " + start + ", endPos = " + end +
                            ", isSentenceChanged = " + isSentenceChanged + ", wordChanged = " + wordChanged);

                    // Repeated events for the same word and sentence are dropped, so listeners
                    // only see changes.
                    if (wordChanged || isSentenceChanged) {
                        // text is read only when logging is on, so the shifted index and range are
                        // never used to read text otherwise.
                        if (IflyHelper.hasLog()) {
                            Logging.d("DripTTSPlayer", "currentReadingWord = " + text.charAt(index) +
                                    ", currentHighlightSentence = " + text.substring(start, end));
                        }

                        Range range = new Range(start, end);
                        getPlayerEventListener().onSpeakProgress(index);
                        getPlayerEventListener().onPlayerTextSentence(playerId, range, index, isSentenceChanged);
                    }
                }

                @Override
                public void onMscSessionEnd(String sessionId) {

                }
            });
        }
    }

    private void setPlayState(int state) {
        Logging.d("DripTTSPlayer", "setPlayState() state = " + state);
        // Setting the current state again sends no event, so repeated stop calls notify only once.
        if (playState != state) {
            int oldState = playState;
            playState = state;
            getPlayerEventListener().onPlayerStateChanged(playerId, oldState, playState);
        }
    }

    @Override
    public void setCallback(PlayerCallback mTtsPlayerEventListener) {
        Logging.d("DripTTSPlayer", "setTTSEventListener()");
        this.ttsEventListener = mTtsPlayerEventListener;
    }

    private PlayerCallback getTtsEventListener() {
        // Wrapped through AsyncProxy.getNonNull so that call sites never test for a null callback.
        return AsyncProxy.getNonNull(ttsEventListener, PlayerCallback.class);
    }

    @Override
    public int getMode() {
        Logging.d("DripTTSPlayer", "getPlayState() mPlayState = " + playState);
        return playState;
    }

    @Override
    public boolean isPlaying() {
        // Preparing counts as playing, so isPlaying is true from onBegin onward.
        boolean isPlaying = playState == PlayState.STATE_PREPARE || playState == PlayState.STATE_PLAYING;
        Logging.d("DripTTSPlayer", "isPlaying() isPlaying = " + isPlaying);
        return isPlaying;
    }

    @Override
    public void stop() {
        Logging.d("DripTTSPlayer", "stop()");
        if (synthesizer != null) {
            // The state is set to 1 even when no synthesizer exists.
            synthesizer.finishSynthesize();
        }
        setPlayState(1);
    }

    @Override
    public void release() {
        Logging.d("DripTTSPlayer", "release()");
        if (synthesizer != null) {
            // The listener is detached before finishing synthesis, and playState is then set to 0
            // here rather than through a synthesizer callback.
            synthesizer.setISynthesizeListener(null);
            synthesizer.finishSynthesize();
        }
        setPlayState(0);
    }

    @Override
    public void setEventListener(OnPlayerEventListener playerEventListener) {
        Logging.d("DripTTSPlayer", "setPlayerEventListener()");
        this.playerEventListener = playerEventListener;
    }

    private OnPlayerEventListener getPlayerEventListener() {
        return AsyncProxy.getNonNull(playerEventListener, OnPlayerEventListener.class);
    }

    @Override
    public void play(String text, int offset, boolean preferEndOffset) {
        Logging.d("DripTTSPlayer", "play() offset = " + offset + ", forceStartOffset = " + preferEndOffset + ", text = " + text);
        resetState();
        this.text = text;
        // Negative offsets are clamped to 0 before the sentence lookup.
        if (offset < 0) {
            offset = 0;
        }
        this.offset = offset;
        // A non-null result replaces the offset with segment[0], so synthesis begins at the start
        // of the sentence found; on null the clamped offset is kept.
        int[] segment = StringUtils.getSentencesRangeByOffset(text, this.offset, 1000, preferEndOffset);
        if (segment != null) {
            this.offset = segment[0];
        }
        if (Logging.isEnabled()) {
            String realText = this.text.substring(this.offset);
            Logging.d("DripTTSPlayer", "play() origin offset = " + offset + ", new offset = " + this.offset + ", real text = " + realText);
        }

        if (synthesizer != null) {
            SynthesizeParams synthesizeParams = buildSynthesizeParams(ttsPlayerParams);
            // Empty text yields null params, so nothing starts and the state is left unchanged.
            if (synthesizeParams != null) {
                synthesizer.startSynthesize(synthesizeParams);
            }
        }
    }

    private SynthesizeParams buildSynthesizeParams(PlayConfig ttsPlayerParams) {
        SynthesizeParams params = new SynthesizeParams();
        // Returns null for null or empty text; play and rebroadcastCurrentSentence both skip the
        // synthesizer in that case.
        if (TextUtils.isEmpty(text)) {
            Logging.d("DripTTSPlayer", "convertParams() text is empty, return");
            params = null;
        } else {
            // Only text from offset onward is synthesized, which is why onProgress adds offset
            // back.
            params.setContent(text.substring(offset));
            params.setRole(ttsPlayerParams.voiceName);
            params.setSpeed(ttsPlayerParams.getProgress());
            String engineType = ttsPlayerParams.engineType;
            // "user_voice" goes to the cloud engine with an auth id and speed rate disabled.
            // "distributed" and "purextts" both use purextts with the resource path. Any other
            // value, including null, uses cloud, and effect == 1 also sets engine "x".
            if ("user_voice".equals(engineType)) {
                params.setEngineType("cloud");
                params.setParameter("server_url", "http://ptts.example/msp.do");
                params.setParameter("ent", "ptts");
                params.setParameter("auth_id", ttsPlayerParams.authId);
                params.setEnableSpeedRate(false);
            } else if ("distributed".equals(engineType)) {
                params.setEngineType("purextts");
                params.setParameter("tts_res_path", ttsPlayerParams.resourcePath);
            } else if ("purextts".equals(engineType)) {
                params.setEngineType("purextts");
                params.setParameter("tts_res_path", ttsPlayerParams.resourcePath);
            } else {
                params.setEngineType("cloud");
                if (ttsPlayerParams.effect == 1) {
                    params.setEngine("x");
                }
            }
        }
        return params;
    }

    @Override
    public void pause() {
        Logging.d("DripTTSPlayer", "pause()");
        if (synthesizer != null) {
            synthesizer.pauseSynthesize();
        }
    }

    @Override
    public void resume() {
        Logging.d("DripTTSPlayer", "resume()");
        // After a config change made while not playing, resume re-synthesizes the current sentence
        // with the new parameters instead of continuing the old audio.
        if (!needsRebroadcast) {
            if (synthesizer != null) {
                synthesizer.resumeSynthesize();
            }
        } else {
            needsRebroadcast = false;
            rebroadcastCurrentSentence();
        }
    }

    @Override
    public PlayConfig getConfig() {
        Logging.d("DripTTSPlayer", "getTtsPlayerParams()");
        return ttsPlayerParams;
    }

    @Override
    public void setConfig(PlayConfig ttsPlayerParams) {
        this.ttsPlayerParams = ttsPlayerParams;
        // While playing (4) the change takes effect at once; in any other state it waits for
        // resume.
        if (playState != 4) {
            needsRebroadcast = true;
        } else {
            rebroadcastCurrentSentence();
        }
    }

    private void rebroadcastCurrentSentence() {
        Logging.d("DripTTSPlayer", "rebroadcastCurrentSentence()");
        if (synthesizer != null) {
            SynthesizeParams synthesizeParams = buildSynthesizeParams(ttsPlayerParams);
            if (synthesizeParams != null) {
                // Parameters are replaced before the rebroadcast so the repeated sentence uses the
                // new config.
                synthesizer.setSynthesizeParams(synthesizeParams);
                synthesizer.rebroadcastCurrentSentence();
            }
        }
    }

    /**
     * No-op; speed comes from PlayConfig.getProgress when parameters are built.
     */
    @Override
    public void setSpeed(float speed) {

    }

    @Override
    public float getSpeed() {
        return 0;
    }

    @Override
    public int getPosition() {
        Logging.d("DripTTSPlayer", "getSpeed() speed = " + ttsPlayerParams.getProgress());
        // Returns the config's progress value, the same value passed to setSpeed on the params.
        return ttsPlayerParams.getProgress();
    }

    @Override
    public boolean isBackAudioEnabled() {
        // This player has no background audio; setSource and getBackAudioPath only log and return
        // nothing useful.
        return false;
    }

    @Override
    public void disableBackAudio() {
    }

    @Override
    public void setSource(String url) {
        Logging.d("DripTTSPlayer", "changeBackAudio() url = " + url);
    }

    @Override
    public String getBackAudioPath() {
        Logging.d("DripTTSPlayer", "getBackAudioUrl()");
        return null;
    }

    @Override
    public String getSourceText() {
        Logging.d("DripTTSPlayer", "getPlayText()");
        return text;
    }

    @Override
    public void pausePlayer() {
        // Maps to stop, which finishes synthesis and sets state 1, rather than to pause.
        stop();
    }

    @Override
    public String getSourceId() {
        Logging.d("DripTTSPlayer", "getSpeakingText()");
        // Returns the paragraph text the synthesizer reports as current, or null when no engine
        // exists.
        return (synthesizer != null ? synthesizer.getCurrentParasText() : null);
    }
}
