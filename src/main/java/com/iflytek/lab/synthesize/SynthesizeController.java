/*
 * Drives text-to-speech playback through one shared controller. Public calls post commands to a
 * background HandlerThread, which is the only place the engine from SynthesizerFactory is called.
 * The engine listener posts its callbacks back to that same thread as messages, so the TtsState
 * machine, the polyphony queue and the progress fields change in a single message order. Each
 * result is then posted to a main-looper handler, which turns it into an EventSynthesize on the
 * SYNTHESIZE event bus. Text is passed through polyphony replacement before it is spoken, and
 * engine progress is mapped back to character and byte positions in the caller's original text.
 */
package com.iflytek.lab.synthesize;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.synthesize.polyphony.FastReplaceUtils;
import com.iflytek.lab.synthesize.polyphony.PolyphonyManager;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.ys.common.speech.SynthesizerFactory;
import com.iflytek.ys.common.speech.entities.EngineType;
import com.iflytek.ys.common.speech.interfaces.ISynthesizeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Instances come only from getInstance. Commands may arrive from any thread, but engine calls and
 * queue updates run on the worker thread that the constructor creates.
 */
public final class SynthesizeController {

    /**
     * The state moves from idle to prepare on MSG_PLAYPREPARE_CB and to play on MSG_PLAYBEGIN_CB.
     * It moves between play and pause on the engine's pause and resume callbacks, and back to idle
     * on completion or finish.
     */
    public enum TtsState {
        idle, prepare, play, pause
    }

    private static final String TAG = "SPEECH_" + SynthesizeController.class.getSimpleName();

    private Context mContext;

    /**
     * Codes below 100 are commands and codes from 100 are engine or internal callbacks, all run by
     * SynthesizeHandler. The NOTICE codes from 200 are read only by NoticeHandler on the main
     * thread.
     */
    private static final int MSG_INIT = 2;
    private static final int MSG_START = 3;
    private static final int MSG_PLAY = 4;
    private static final int MSG_PAUSE = 5;
    private static final int MSG_RESUME = 6;
    private static final int MSG_STOP = 7;
    private static final int MSG_PLAYCOMPLETE_CB = 100;
    private static final int MSG_PLAYBEGIN_CB = 101;
    private static final int MSG_PLAYRESUME_CB = 102;
    private static final int MSG_PLAYINTERRUPT_CB = 103;
    private static final int MSG_PLAYPAUSE_CB = 104;
    private static final int MSG_PLAYPREPARE_CB = 105;
    private static final int MSG_PLAYFIN_CB = 106;
    private static final int MSG_PRESYNTHESIZE = 8;
    private static final int MSG_PLAYPROGRESS_CB = 107;
    private static final int MSG_INITLOCAL_CB = 108;
    private static final int MSG_SESSION_END_CB = 109;
    private static final int MSG_AUDIO_GET_PROGRESS_CB = 110;
    private static final int MSG_AUDIO_PREPARED_CB = 111;
    private static final int MSG_AUDIO_PLAY_START_CB = 112;

    private static final int NOTICE_PLAYCOMPLETE = 200;
    private static final int NOTICE_PLAYBEGIN = 201;
    private static final int NOTICE_PLAYRESUME = 202;
    private static final int NOTICE_PLAYINTERRUPT = 203;
    private static final int NOTICE_PLAYPAUSE = 204;
    private static final int NOTICE_PLAYPREPARE = 205;
    private static final int NOTICE_PLAYFIN = 206;
    private static final int NOTICE_PLAYPROGRESS = 209;
    private static final int NOTICE_INITLOCAL = 210;
    private static final int NOTICE_SESSION_END = 211;
    private static final int NOTICE_AUDIO_GET = 212;
    private static final int NOTICE_AUDIO_PREPARED = 213;
    private static final int NOTICE_AUDIO_PLAY_START = 214;

    /**
     * 倍速播放的标记设置
     */
    private static final String SPEED_INCREASE_FLAG = "[si1]";

    /**
     * 倍速播放的偏移调整量
     */
    private static final int SPEED_INCREASE_AUDIO_CED_OFFSET = 5;

    /**
     * Its looper runs SynthesizeHandler. Every engine call, and every change to the polyphony
     * queue and the progress fields, happens on this thread.
     */
    private HandlerThread mHandlerThread;

    private SynthesizeHandler mSynthesizeHandler;

    /**
     * Bound to the main looper, so every EventSynthesize is posted to the bus from the main
     * thread.
     */
    private NoticeHandler mNoticeHandler;

    /**
     * Read and written only through the synchronized accessors, apart from the read in
     * isSynthesizing.
     */
    private TtsState mTtsState = TtsState.idle;

    /**
     * Taken from the return value of speak in handlePlay. NoticeHandler drops any finish notice
     * whose id differs from it, so a finish from an older session produces no event.
     */
    private long mSynthesizeId;

    private long mPresynthesizeId;

    /**
     * Set by handlePlay and cleared to null on MSG_PLAYFIN_CB. The speed-rate checks in
     * handlePreSynthesize and onPlayProgress read it, and a null value there means no speed flag
     * and no position correction.
     */
    private SynthesizeParams mSynthesizeParams;

    /**
     * 标识合成场景
     */
    private int mSynthesizeScene;

    private final Object mLock = new Object();

    /**
     * The last ced handled by handlePlayProgress. A new ced below it is taken to mean that the
     * engine has started the next queued text.
     */
    private int mLastCedPos;
    /**
     * The left and right edges of the last reported original-text range. The next range starts one
     * past the old right edge, so consecutive ranges do not overlap. mLastOriginalCedPos caches
     * the last resolved byte position, for reuse when the same ced comes again.
     */
    private int mLastOriginalTxtLeftPos,mLastOriginalTxtRightPos,mLastOriginalCedPos;
    // 记录上一个CED position的开始和结束位置
    private int mLastOriginalTextStart,mLastOriginalTextEnd;

    /**
     * 多音字替换播放中的参数队列
     */
    private LinkedList<Pair<Pair<String, TextPositionHelper>, List<FastReplaceUtils.ReplaceInfo>>> mPolyphonyQueue = new LinkedList<>();

    /**
     * Created on the first getInstance call. The Context from that first call is the one stored,
     * and later calls ignore their argument.
     */
    private static SynthesizeController mInstance = null;

    /**
     * Private, so the single instance is built only inside getInstance. Both handlers exist before
     * any message can be sent.
     */
    private SynthesizeController(Context context) {
        mContext = context;
        mNoticeHandler = new NoticeHandler(this, Looper.getMainLooper());
        initWorkThread();
    }

    /**
     * The instance is checked once without the lock and again under the class lock, so concurrent
     * first calls build only one controller.
     */
    public static SynthesizeController getInstance(Context context) {
        if (null == mInstance) {
            synchronized (SynthesizeController.class) {
                if (null == mInstance) {
                    mInstance = new SynthesizeController(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 开始合成
     *
     * @param params 合成参数
     * @param scene 合成场景
     */
    public void startSynthesize(SynthesizeParams params, int scene) {
        Logging.d(TAG, "startSynthesize()| params= " + params);
        // A null request ends with a finish carrying ERROR_PARAM and the current session id. That
        // id matches, so listeners get a finish event instead of nothing.
        if (params == null) {
            Logging.i(TAG, "startSynthesize params is empty");
            SynthesizerMsg msg = new SynthesizerMsg();
            msg.synthesizeId = mSynthesizeId;
            msg.errorCode = RaErrorCode.ERROR_PARAM;
            sendSynthesizerMessage(MSG_PLAYFIN_CB, msg, 0);
            return;
        }
        // The scene is stored at once on the caller's thread, while the rest of the start runs
        // later on the worker.
        mSynthesizeScene = scene;
        // This request id is a millisecond timestamp. It is separate from the engine session id
        // that speak later returns into mSynthesizeId.
        params.setSynthesizeId(System.currentTimeMillis());
        SynthesizerMsg msg = new SynthesizerMsg();
        msg.params = params;
        sendSynthesizerMessage(MSG_START, msg, 0);
    }


    /**
     * Text for the engine to synthesize ahead of time. handlePreSynthesize also appends it to the
     * polyphony queue behind the current text, so its progress can be matched once the current
     * text is done.
     */
    public void preSynthesize(String preSynthesizeText){
        Logging.d(TAG,"preSynthesize() text = "+preSynthesizeText);
        sendSynthesizerMessage(MSG_PRESYNTHESIZE,preSynthesizeText,0);
    }

    /**
     * 结束合成
     */
    public void finishSynthesize() {
        // Uses the same MSG_PLAYFIN_CB path as an engine completion. The worker resets state and
        // params, stops the engine if it still speaks, and then a finish event with SUCCESS
        // follows.
        Logging.d(TAG, "finishSynthesize()");
        SynthesizerMsg msg = new SynthesizerMsg();
        msg.synthesizeId = mSynthesizeId;
        msg.errorCode = RaErrorCode.SUCCESS;
        sendSynthesizerMessage(MSG_PLAYFIN_CB, msg, 0);
    }

    /**
     * 暂停合成
     */
    public void pauseSynthesize() {
        // Takes effect only while the state is play, and the state becomes pause only when the
        // engine's pause callback arrives.
        sendSynthesizerMessage(MSG_PAUSE, null, 0);
    }

    /**
     * 恢复合成
     */
    public void resumeSynthesize() {
        // Takes effect only while the state is pause. Play is restored by the engine's resume
        // callback.
        sendSynthesizerMessage(MSG_RESUME, null, 0);
    }

    public void initLocalSynthesize(String m3gPath){
        if(TextUtils.isEmpty(m3gPath)){
            Logging.d(TAG,"initLocalSynthesize resPath is empty");
            return;
        }
        sendSynthesizerMessage(MSG_INIT,m3gPath,0);
    }


    /**
     * 停止当前合成
     */
    public void stopCurrentSynthesize() {
        // Acts only in the play state. In prepare or pause the worker ignores it.
        sendSynthesizerMessage(MSG_STOP, null, 0);
    }

    /**
     * 获取是否正在合成
     * @return boolean
     */
    public boolean isSynthesizing() {
        // True in prepare, play and pause.
        synchronized (mLock) {
            return (mTtsState != TtsState.idle);
        }
    }

    /**
     * 获取当前合成的场景类型
     *
     * @return int
     */
    public int getSynthesizeScene() {
        return mSynthesizeScene;
    }

    /**
     * 初始化合成线程
     */
    private void initWorkThread() {
        // The looper exists only after start, so the worker handler is built from getLooper once
        // the thread is running.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.setPriority(Thread.NORM_PRIORITY);
        mHandlerThread.start();
        mSynthesizeHandler = new SynthesizeHandler(mHandlerThread.getLooper());
    }

    /**
     * 开始合成语音
     *
     * @param params 合成参数
     */
    private void handleStartSynthsize(SynthesizeParams params) {
        if (params == null) {
            return;
        }

        Logging.d(TAG, "handleStartSynthsize params = " + params.toString());
        // The progress bookkeeping and polyphony queue are reset here, on the worker thread that
        // alone uses them, so positions from a previous session are not compared against the new
        // text.
        mPolyphonyQueue.clear();
        mLastCedPos = 0;
        mLastOriginalTxtLeftPos = 0;
        mLastOriginalTxtRightPos = 0;
        mLastOriginalCedPos = 0;
        mLastOriginalTextStart = 0;
        mLastOriginalTextEnd = 0;
        // Ends the previous engine session by its id before the state drops back to idle.
        SynthesizerFactory.getSynthesize().stopSpeak(mSynthesizeId);
        setTtsState(TtsState.idle);
        SynthesizerMsg msg = new SynthesizerMsg();
        msg.params = params;
        // MSG_PLAYPREPARE_CB is queued ahead of MSG_PLAY on the same worker queue, so it sets
        // prepare before handlePlay checks the state. Without it handlePlay would see idle and
        // drop the request. A MSG_PLAYFIN_CB that runs between the two sets idle, and the play is
        // then skipped.
        sendSynthesizerMessage(MSG_PLAYPREPARE_CB, msg, 0);

        // 将合成的内容交给播放线程
        String content = params.getContent();
        params.setContent(content);
        sendSynthesizerMessage(MSG_PLAY, params, 0);
    }

    /**
     * A null request counts as disabled, and so does an engine named aisound, even when the
     * request enables speed rate.
     */
    private boolean speedRateEnabled(SynthesizeParams params) {
        return (params != null && params.isEnableSpeedRate() && !TextUtils.equals("aisound", params.getEngine()));
    }

    /**
     * 播放合成的语音
     *
     * @param params 合成参数
     */
    private void handlePlay(SynthesizeParams params) {
        // Drops the request when the state is idle, as after a finish that ran since the prepare
        // step.
        if (getTtsState() == TtsState.idle) {
            Logging.i(TAG, "handlePlay tts state is idle");
            return;
        }
        // The params are stored before the empty-content check, so an empty request still replaces
        // the previous params.
        setSynthesizeParams(params);
        String text = params.getContent();
        if (TextUtils.isEmpty(text)) {
            Logging.i(TAG, "handlePlay content is empty");
            return;
        }

        String engineRole = params.getRole();
        String engine = params.getEngine();
        String engineType = params.getEngineType();
        int speed = params.getSpeed();
        Bundle engineParams = new Bundle();
        engineParams.putString("key_param_engine_type", engineType);
        engineParams.putString("key_param_engine_name", engine);
        engineParams.putString("role", engineRole);
        engineParams.putInt("speed", speed);

        EngineType mEngineType = getEngineType(engineType, engine);
        //设置合成引擎
        engineParams.putInt("tts_engine", mEngineType.getValue());
        // 添加合成引擎的扩展参数
        Map<String, String> extraParams = params.getExtraParamMap();

        // The extra engine parameters are flattened into two parallel arrays whose entries pair by
        // index. They travel in the Bundle next to the fixed keys above.
        ArrayList<String> paramKeys = new ArrayList<>();
        ArrayList<String> paramValues = new ArrayList<>();
        for (Map.Entry<String, String> map : extraParams.entrySet()) {
            paramKeys.add(map.getKey());
            paramValues.add(map.getValue());
        }
        engineParams.putStringArray("extra_param_keys", paramKeys.toArray(new String[0]));
        engineParams.putStringArray("extra_param_values", paramValues.toArray(new String[0]));
        Logging.d(TAG, "handlePlay text = " + text);
        List<FastReplaceUtils.ReplaceInfo> replaceIndexes = new ArrayList<>();
        // replacePolyphony returns the text to speak and fills replaceIndexes with the
        // replacements it made. The queue entry keeps the original text, a helper over the
        // replaced text and that list, so that engine positions in the replaced text can later be
        // mapped back.
        String replacedText = PolyphonyManager.getInstance().replacePolyphony(text, replaceIndexes);
        TextPositionHelper helper = new TextPositionHelper();
        helper.setSpeechText(replacedText);
        mPolyphonyQueue.offer(new Pair<>(new Pair<>(text, helper), replaceIndexes));
        // With speed rate on, the five-character flag is prepended, and onPlayProgress shifts
        // engine positions back by the same five characters.
        String speechText = (speedRateEnabled(params)) ? SPEED_INCREASE_FLAG + replacedText : replacedText;
        // The engine returns the new session id; pause, resume, stop and finish checks all use
        // this latest id.
        // The begin is queued before the engine speaks, so that it comes before the audio callbacks
        // that a fast engine sends while speak still runs.
        sendSynthesizerMessage(MSG_PLAYBEGIN_CB, null, 0);
        mSynthesizeId = SynthesizerFactory.getSynthesize().speak(speechText, engineParams, mSynthesizeListener);
    }

    /**
     * Prepares text the same way as handlePlay and appends it behind the current queue entry.
     * handlePlayProgress moves to this entry when positions restart. The speed flag is decided
     * from the stored params, so when no params are stored the text goes without it.
     */
    private void handlePreSynthesize(String preSynthesizeText){
        Logging.d(TAG,"handlePreSynthesize() preSynthesizeText = " + preSynthesizeText);
        List<FastReplaceUtils.ReplaceInfo> replaceIndexes = new ArrayList<>();
        String replacedText = PolyphonyManager.getInstance().replacePolyphony(preSynthesizeText, replaceIndexes);
        TextPositionHelper helper = new TextPositionHelper();
        helper.setSpeechText(replacedText);
        mPolyphonyQueue.offer(new Pair<>(new Pair<>(preSynthesizeText, helper), replaceIndexes));
        String speechText = (speedRateEnabled(mSynthesizeParams)) ? SPEED_INCREASE_FLAG + replacedText : replacedText;
        mPresynthesizeId = SynthesizerFactory.getSynthesize().preSynthesize(speechText);
    }

    /**
     * 更新位置信息
     *
     * @param pos 位置信息
     */
    private void handlePlayProgress(int pos, Pair<Integer, String> param) {
        // pos is the ced after any speed correction. param holds the engine offset and the content
        // string, and that string is used as the charset for every byte-length calculation below.
        ProgressMsg msg = new ProgressMsg();
        msg.originalPos = pos;
        msg.mIndex = param.first;
        msg.mCharset = param.second;
        // 处理多音排序时的调整
        int length = 0;
        // Only the head entry is used, since it stands for the text whose progress is being
        // reported.
        Pair<Pair<String, TextPositionHelper>, List<FastReplaceUtils.ReplaceInfo>> speechKeyValuesPair = mPolyphonyQueue.peek();
        if (speechKeyValuesPair != null) {
            String speechText = speechKeyValuesPair.first.first;
            TextPositionHelper textPositionHelper = speechKeyValuesPair.first.second;
            List<FastReplaceUtils.ReplaceInfo> replacedIndexes = speechKeyValuesPair.second;
            length = textPositionHelper.getByteLength(msg.mCharset);
            // 检查原文，判断消息是否为当前参数产生
            if (pos < mLastCedPos || pos > length) {
                if (pos < mLastCedPos) {
                    Logging.d(TAG, "handlePlayProgress() pos is less than last pos, switch to next param, pos = " + pos + ", lastPos = " + mLastCedPos);
                } else if (pos > length) {
                    Logging.d(TAG, "handlePlayProgress() pos is more than length, switch to next param, pos = " + pos + ", length = " + length);
                }
                if (mPolyphonyQueue.size() > 1) {
                    mPolyphonyQueue.poll();
                } else {
                    Logging.d(TAG, "handlePlayProgress() invalid pos");
                }
                speechKeyValuesPair = mPolyphonyQueue.peek();
                speechText = speechKeyValuesPair.first.first;
                textPositionHelper = speechKeyValuesPair.first.second;
                replacedIndexes = speechKeyValuesPair.second;
            }
            //把当前index转回原来的index
            msg.mIndex = FastReplaceUtils.mapToOriginalIndex(param.first, replacedIndexes);
            // A new range is computed only when ced moves. A repeated ced reuses the cached range
            // instead.
            if (pos != mLastCedPos) {
                // The cache is cleared first, so a ced that cannot be resolved leaves nothing to
                // reuse.
                mLastOriginalCedPos = 0;
                mLastOriginalTextStart = 0;
                mLastOriginalTextEnd = 0;
                if (textPositionHelper != null) {
                    RecognizePosition position = textPositionHelper.calculatePos(pos, msg.mCharset);
                    if (position != null) {
                        int currTxtPos = position.currTextPos;
                        int originalPos = FastReplaceUtils.mapToOriginalIndex(currTxtPos, replacedIndexes);
                        // originalPos becomes the byte length of the original text up to and
                        // including the current character. For example, index 2 in a charset with
                        // three bytes per character gives 9. If the index lies past the end of the
                        // text, the raw ced stays.
                        if ((originalPos + 1) <= speechText.length()) {
                            msg.originalPos = StringUtils.getByteLengthOpt(speechText.substring(0, originalPos + 1), msg.mCharset);
                        }

                        // Example: a previous right edge of 4 and a new character at 9 give the
                        // range 5 to 9. A previous right edge of 0 leaves the left edge at 0, so
                        // the first range starts at the beginning of the text. When the character
                        // repeats, the left edge is kept and the same range is sent again.
                        if (mLastOriginalTxtRightPos != originalPos) { // 右边缓冲队列和新位置不等，进行匀齐
                            mLastOriginalTxtLeftPos = mLastOriginalTxtRightPos;
                            if (mLastOriginalTxtLeftPos != 0) {
                                mLastOriginalTxtLeftPos++;
                            }
                        }
                        msg.lastTxtPos = mLastOriginalTxtLeftPos;
                        mLastOriginalTxtRightPos = originalPos;
                        msg.currentTxtPos = originalPos;
                        msg.progressResolved = true;

                        // These are stored for the next call that carries the same ced.
                        mLastOriginalCedPos = msg.originalPos;
                        mLastOriginalTextStart = msg.lastTxtPos;
                        mLastOriginalTextEnd = msg.currentTxtPos;
                    }
                }
            } else {
                // A cached byte position of 0 counts as unresolved, so nothing is reused and
                // progressResolved stays false.
                if (mLastOriginalCedPos > 0) {
                    msg.originalPos = mLastOriginalCedPos;
                    msg.lastTxtPos = mLastOriginalTextStart;
                    msg.currentTxtPos = mLastOriginalTextEnd;
                    msg.progressResolved = true;
                }
            }
        }
        // The ced is recorded and a message is sent even when the queue is empty. Unresolved
        // messages carry the raw ced with progressResolved set to false.
        mLastCedPos = pos;
        sendSynthesizerProgress(msg);
    }

    /**
     * 播放中断
     */
    private void handleInterrput() {
        sendSynthesizerInterrupt();
    }

    /**
     * 发送合成消息
     *
     * @param msgId  消息Id
     * @param obj    对象
     * @param arg1   参数1
     */
    private void sendSynthesizerMessage(int msgId, Object obj, int arg1) {
        // Called from the caller's thread, the engine's callback thread and the worker itself.
        // Posting everything to the worker queue puts all of these in one order.
        Message msg = mSynthesizeHandler.obtainMessage();
        msg.what = msgId;
        msg.obj = obj;
        msg.arg1 = arg1;
        mSynthesizeHandler.sendMessage(msg);
    }

    /**
     * The state accessors lock on the controller itself.
     */
    private synchronized void setTtsState(TtsState mTtsState) {
        this.mTtsState = mTtsState;
    }

    public synchronized TtsState getTtsState() {
        return this.mTtsState;
    }

    private synchronized SynthesizeParams getSynthesizeParams() {
        return this.mSynthesizeParams;
    }

    private synchronized void setSynthesizeParams(SynthesizeParams mSynthesizeParams) {
        this.mSynthesizeParams = mSynthesizeParams;
    }

    /**
     * Each of these send helpers posts one NOTICE code, with any payload, to the main-thread
     * handler. They are called only from the worker.
     */
    private void sendSynthesizerBegin() {
        Message msg = mNoticeHandler.obtainMessage();
        msg.what = NOTICE_PLAYBEGIN;
        mNoticeHandler.sendMessage(msg);
    }

    private void sendSynthesizerPause() {
        Message msg = mNoticeHandler.obtainMessage();
        msg.what = NOTICE_PLAYPAUSE;
        mNoticeHandler.sendMessage(msg);
    }

    private void sendSynthesizerPrepare() {
        Message msg = mNoticeHandler.obtainMessage();
        msg.what = NOTICE_PLAYPREPARE;
        mNoticeHandler.sendMessage(msg);
    }

    private void sendSynthesizerResume() {
        Message msg = mNoticeHandler.obtainMessage();
        msg.what = NOTICE_PLAYRESUME;
        mNoticeHandler.sendMessage(msg);
    }

    /**
     * The engine's integer result travels in arg1 and becomes a decimal-string error code on the
     * event.
     */
    private void sendSynthesizeLocalInit(int err){
        Message msg = mNoticeHandler.obtainMessage();
        msg.what = NOTICE_INITLOCAL;
        msg.arg1 = err;
        mNoticeHandler.sendMessage(msg);
    }

    /**
     * obj holds the engine's buffer-complete error code, which is posted as the session-end error
     * code.
     */
    private void sendSynthesizeSessionEnd(String sid){
        Message msg = mNoticeHandler.obtainMessage();
        msg.what = NOTICE_SESSION_END;
        msg.obj = sid;
        mNoticeHandler.sendMessage(msg);
    }

    private void sendSynthesizePrepared(){
        Message msg = mNoticeHandler.obtainMessage();
        msg.what = NOTICE_AUDIO_PREPARED;
        mNoticeHandler.sendMessage(msg);
    }

    private void sendSynthesizePlayStart(){
        Message msg = mNoticeHandler.obtainMessage();
        msg.what = NOTICE_AUDIO_PLAY_START;
        mNoticeHandler.sendMessage(msg);
    }

    /**
     * arg1 and obj become the original position and the charset of the posted progress.
     */
    private void sendSynthesizeAudioGet(int pos, String sid){
        Message msg = mNoticeHandler.obtainMessage();
        msg.what = NOTICE_AUDIO_GET;
        msg.arg1 = pos;
        msg.obj = sid;
        mNoticeHandler.sendMessage(msg);
    }

    /**
     * Carries only the error code. The session id goes with the separate finish notice.
     */
    private void sendSynthesizerComplete(String error) {
        Message msg = mNoticeHandler.obtainMessage();
        msg.what = NOTICE_PLAYCOMPLETE;
        SynthesizerMsg data = new SynthesizerMsg();
        data.errorCode = error;
        msg.obj = data;
        mNoticeHandler.sendMessage(msg);
    }

    private void sendSynthesizerProgress( ProgressMsg msg) {
        Message message = mNoticeHandler.obtainMessage();
        message.what = NOTICE_PLAYPROGRESS;
        message.obj = msg;
        mNoticeHandler.sendMessage(message);
    }

    /**
     * The id travels with the notice so that NoticeHandler can drop a finish from an older
     * session.
     */
    private void sendSynthesizerFinish(long synthesizeId, String error) {
        Message msg = mNoticeHandler.obtainMessage();
        SynthesizerMsg data = new SynthesizerMsg();
        data.synthesizeId = synthesizeId;
        data.errorCode = error;
        msg.what = NOTICE_PLAYFIN;
        msg.obj = data;
        mNoticeHandler.sendMessage(msg);
    }

    private void sendSynthesizerInterrupt() {
        Message msg = mNoticeHandler.obtainMessage();
        msg.what = NOTICE_PLAYINTERRUPT;
        mNoticeHandler.sendMessage(msg);
    }

    /**
     * 根据类型名称获取引擎类型，当前固定返回MSC
     */
    private EngineType getEngineType(String type, String name) {
        return EngineType.MSC;
    }

    /**
     * Payload for start, complete and finish messages. Each path fills only the fields it needs,
     * and the rest keep their defaults.
     */
    private class SynthesizerMsg {
        long synthesizeId;
        String errorCode;
        SynthesizeParams params;
    }

    /**
     * Maps each NOTICE code to the matching SynthesizeAction and posts the event from the main
     * thread. When the bus is null, the notice is dropped.
     */
    private class NoticeHandler extends Handler {
        private WeakReference<SynthesizeController> mPReference;

        NoticeHandler(SynthesizeController controller, Looper looper) {
            super(looper);
            mPReference = new WeakReference<SynthesizeController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference ends handling without any event.
            SynthesizeController controller = mPReference.get();
            if (controller != null) {
                EventBus eventBus = EventBusManager.getEventBus(EventType.SYNTHESIZE);
                // A fresh event is built for every message, including codes that post nothing.
                EventSynthesize eventSynthesize = new EventSynthesize();

                switch (msg.what) {
                    case NOTICE_PLAYCOMPLETE:
                        Logging.d(TAG, "NOTICE_PLAYCOMPLETE");
                        if (msg != null && msg.obj instanceof SynthesizerMsg) {
                            SynthesizerMsg data = (SynthesizerMsg) msg.obj;
                            if (eventBus != null) {
                                eventSynthesize.setSynthesizeAction(SynthesizeAction.complete);
                                eventSynthesize.setErrorCode(data.errorCode);
                                eventBus.post(eventSynthesize);
                            }
                        }
                        break;
                    case NOTICE_PLAYBEGIN:
                        Logging.d(TAG, "NOTICE_PLAYBEGIN");
                        if (eventBus != null) {
                            eventSynthesize.setSynthesizeAction(SynthesizeAction.begin);
                            eventBus.post(eventSynthesize);
                        }
                        break;
                    case NOTICE_PLAYRESUME:
                        Logging.d(TAG, "NOTICE_PLAYRESUME");
                        if (eventBus != null) {
                            eventSynthesize.setSynthesizeAction(SynthesizeAction.resume);
                            eventBus.post(eventSynthesize);
                        }
                        break;
                    case NOTICE_PLAYINTERRUPT:
                        Logging.d(TAG, "NOTICE_PLAYINTERRUPT");
                        if (eventBus != null) {
                            eventSynthesize.setSynthesizeAction(SynthesizeAction.interrupt);
                            eventBus.post(eventSynthesize);
                        }
                        break;
                    case NOTICE_PLAYPAUSE:
                        Logging.d(TAG, "NOTICE_PLAYPAUSE");
                        if (eventBus != null) {
                            eventSynthesize.setSynthesizeAction(SynthesizeAction.pause);
                            eventBus.post(eventSynthesize);
                        }
                        break;
                    case NOTICE_PLAYPREPARE:
                        Logging.d(TAG, "NOTICE_PLAYPREPARE");
                        if (eventBus != null) {
                            eventSynthesize.setSynthesizeAction(SynthesizeAction.prepare);
                            eventBus.post(eventSynthesize);
                        }
                        break;

                    case NOTICE_PLAYFIN:
                        Logging.d(TAG, "NOTICE_PLAYFIN");
                        if (msg.obj instanceof SynthesizerMsg) {
                            SynthesizerMsg data = (SynthesizerMsg) msg.obj;
                            // A finish that follows an engine completion carries that session's
                            // id, so one from an earlier session is dropped. Finishes from
                            // finishSynthesize or from a null start carry the current id and pass.
                            if (controller.mSynthesizeId != data.synthesizeId) {
                                Logging.d(TAG, "handleMessage()| id not match, return curr: " + controller.mSynthesizeId + " msg.id= " + data.synthesizeId);
                                return;
                            }
                            if (eventBus != null) {
                                eventSynthesize.setSynthesizeAction(SynthesizeAction.finish);
                                eventSynthesize.setErrorCode(data.errorCode);
                                eventBus.post(eventSynthesize);
                            }
                        }
                        break;

                    case NOTICE_PLAYPROGRESS:
                        Logging.d(TAG, "NOTICE_PLAYPROGRESS");
                        // Each resolved or unresolved ProgressMsg is copied field by field into a
                        // new SynthesizeProgress.
                        if (msg != null && msg.obj instanceof ProgressMsg) {
                            ProgressMsg data = (ProgressMsg) msg.obj;
                            if (eventBus != null) {
                                eventSynthesize.setSynthesizeAction(SynthesizeAction.progress);
                                SynthesizeProgress progress = new SynthesizeProgress();
                                progress.setCurrentContent(data.currentContent);
                                progress.setPrevContent(data.prevContent);
                                progress.setLastTxtPos(data.lastTxtPos);
                                progress.setCurrentTxtPos(data.currentTxtPos);
                                progress.setOriginalPos(data.originalPos);
                                progress.setProgressResolved(data.progressResolved);
                                progress.setCharset(data.mCharset);
                                progress.setIndex(data.mIndex);
                                eventSynthesize.setSynthesizeProgress(progress);
                                eventBus.post(eventSynthesize);
                            }
                        }
                        break;
                    case NOTICE_INITLOCAL:
                        Logging.d(TAG,"NOTICE_INITLOCAL");
                        if(eventBus != null){
                            eventSynthesize.setSynthesizeAction(SynthesizeAction.initlocal);
                            eventSynthesize.setErrorCode(Integer.toString(msg.arg1));
                            eventBus.post(eventSynthesize);
                        }
                        break;
                    case NOTICE_SESSION_END:
                        Logging.d(TAG,"NOTICE_SESSION_END");
                        if(eventBus != null){
                            eventSynthesize.setSynthesizeAction(SynthesizeAction.audio_data_end);
                            eventSynthesize.setErrorCode((String) msg.obj);
                            eventBus.post(eventSynthesize);
                        }
                        break;
                    case NOTICE_AUDIO_GET:
                        Logging.d(TAG,"NOTICE_AUDIO_GET");
                        if(eventBus != null){
                            eventSynthesize.setSynthesizeAction(SynthesizeAction.audio_get);
                            SynthesizeProgress mo = new SynthesizeProgress();
                            mo.setOriginalPos(msg.arg1);
                            mo.setCharset((String) msg.obj);
                            eventSynthesize.setSynthesizeProgress(mo);
                            eventBus.post(eventSynthesize);
                        }
                        break;
                    case NOTICE_AUDIO_PREPARED:
                        Logging.d(TAG,"NOTICE_AUDIO_PREPARED");
                        if(eventBus != null){
                            eventSynthesize.setSynthesizeAction(SynthesizeAction.prepared);
                            eventBus.post(eventSynthesize);
                        }
                        break;
                    case NOTICE_AUDIO_PLAY_START:
                        Logging.d(TAG,"NOTICE_AUDIO_PLAY_START");
                        if(eventBus != null){
                            eventSynthesize.setSynthesizeAction(SynthesizeAction.play_start);
                            eventBus.post(eventSynthesize);
                        }
                }
            }
        }
    }

    /**
     * Runs every command and engine callback on the worker thread, in posting order. For
     * state-changing callbacks the state is updated before the notice is sent, so isSynthesizing
     * already reflects an event when listeners receive it.
     */
    private class SynthesizeHandler extends Handler {
        public SynthesizeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SynthesizerMsg message = null;
            SynthesizeParams msg_params = null;
            switch (msg.what) {
                case MSG_INIT:
                    Logging.d(TAG, "MSG_INIT");
                    break;
                case MSG_START:
                    Logging.d(TAG, "MSG_START");
                    if (msg.obj != null && msg.obj instanceof SynthesizerMsg) {
                        message = (SynthesizerMsg) msg.obj;
                        handleStartSynthsize(message.params);
                    }
                    break;

                case MSG_PLAY:
                    Logging.d(TAG, "MSG_PLAY");
                    if (msg.obj != null && msg.obj instanceof SynthesizeParams) {
                        msg_params = (SynthesizeParams) msg.obj;
                        handlePlay(msg_params);
                    }
                    break;

                case MSG_PAUSE:
                    Logging.d(TAG, "MSG_PAUSE");
                    // Pause, resume and stop are issued against the latest session id. The state
                    // itself changes only when the engine's callbacks come back.
                    if (getTtsState() == TtsState.play && null != SynthesizerFactory.getSynthesize()) {
                        SynthesizerFactory.getSynthesize().pauseSpeak(mSynthesizeId);
                    }
                    break;
                case MSG_RESUME:
                    Logging.d(TAG, "MSG_RESUME");
                    if (getTtsState() == TtsState.pause && null != SynthesizerFactory.getSynthesize()) {
                        SynthesizerFactory.getSynthesize().resumeSpeak(mSynthesizeId);
                    }
                    break;

                case MSG_STOP:
                    Logging.d(TAG, "MSG_STOP");
                    if (getTtsState() == TtsState.play && null != SynthesizerFactory.getSynthesize()) {
                        SynthesizerFactory.getSynthesize().stopSpeak(mSynthesizeId);
                    }
                    break;

                case MSG_PLAYCOMPLETE_CB:
                    Logging.d(TAG, "MSG_PLAYCOMPLETE_CB");
                    // A completion first sets idle. With a non-null error code it sends the
                    // complete notice and re-posts the same message as MSG_PLAYFIN_CB, so the
                    // finish path runs later with the engine's session id. With a null code
                    // neither event is sent.
                    setTtsState(TtsState.idle);
                    if (msg.obj instanceof SynthesizerMsg) {
                        message = (SynthesizerMsg) msg.obj;
                        String errorDes = message.errorCode;
                        Logging.d(TAG, "handleMessage()| errorCode= " + errorDes);
                        if (errorDes != null) {
                            sendSynthesizerComplete(errorDes);
                            sendSynthesizerMessage(MSG_PLAYFIN_CB, message, 0);
                        }
                    }
                    break;
                case MSG_PLAYBEGIN_CB:
                    Logging.d(TAG, "MSG_PLAYBEGIN_CB");
                    // Queued by handlePlay before speak, so the state is play before any of the
                    // engine's own callbacks are handled.
                    setTtsState(TtsState.play);
                    sendSynthesizerBegin();
                    break;
                case MSG_PLAYRESUME_CB:
                    Logging.d(TAG, "MSG_PLAYRESUME_CB");
                    // A resume callback that arrives outside pause is ignored, and no resume event
                    // follows.
                    if (getTtsState() == TtsState.pause) {
                        setTtsState(TtsState.play);
                        sendSynthesizerResume();
                    }
                    break;
                case MSG_PLAYINTERRUPT_CB:
                    Logging.d(TAG, "MSG_PLAYINTERRUPT_CB");
                    // An interrupt leaves the state unchanged, and only the notice is sent.
                    handleInterrput();
                    break;

                case MSG_PLAYPAUSE_CB:
                    Logging.d(TAG, "MSG_PLAYPAUSE_CB");
                    setTtsState(TtsState.pause);
                    sendSynthesizerPause();
                    break;
                case MSG_PLAYPREPARE_CB:
                    Logging.d(TAG, "MSG_PLAYPREPARE_CB");
                    setTtsState(TtsState.prepare);
                    sendSynthesizerPrepare();
                    break;

                case MSG_PLAYFIN_CB:
                    Logging.d(TAG, "MSG_PLAYFIN_CB");
                    // Resets state and params before notifying, and stops the engine only if it
                    // still reports the session as speaking.
                    setTtsState(TtsState.idle);
                    setSynthesizeParams(null);

                    if (null != SynthesizerFactory.getSynthesize() && SynthesizerFactory.getSynthesize().isSpeaking(mSynthesizeId)) {
                        SynthesizerFactory.getSynthesize().stopSpeak(mSynthesizeId);
                    }
                    if (msg.obj instanceof SynthesizerMsg) {
                        message = (SynthesizerMsg) msg.obj;
                        sendSynthesizerFinish(message.synthesizeId, message.errorCode);
                    }
                    break;
                case MSG_PRESYNTHESIZE:
                    // The cast relies on preSynthesize, which always posts a String.
                    String mstr = (String)msg.obj;
                    handlePreSynthesize(mstr);
                    break;
                case MSG_PLAYPROGRESS_CB:
                    Logging.d(TAG, "MSG_PLAYPROGRESS_CB");
                    // arg1 holds the corrected ced, and obj holds the offset and content pair
                    // built in onPlayProgress.
                    handlePlayProgress(msg.arg1, (Pair<Integer, String>) msg.obj);
                    break;
                case MSG_INITLOCAL_CB:
                    Logging.d(TAG,"MSG_INITLOCAL_CB");
                    sendSynthesizeLocalInit(msg.arg1);
                    break;
                case MSG_SESSION_END_CB:
                    Logging.d(TAG,"MSG_SESSION_END_CB");
                    sendSynthesizeSessionEnd((String) msg.obj);
                    break;
                case MSG_AUDIO_GET_PROGRESS_CB:
                    Logging.d(TAG,"MSG_AUDIO_GET_PROGRESS_CB");
                    sendSynthesizeAudioGet(msg.arg1,(String) msg.obj);
                    break;
                case MSG_AUDIO_PLAY_START_CB:
                    Logging.d(TAG,"MSG_AUDIO_PLAY_START_CB");
                    sendSynthesizePlayStart();
                    break;
                case MSG_AUDIO_PREPARED_CB:
                    Logging.d(TAG,"MSG_AUDIO_PREPARED_CB");
                    sendSynthesizePrepared();
                    break;
            }
        }
    }

    /**
     * Carries one progress result from the worker to the main thread, where NoticeHandler copies
     * it into a SynthesizeProgress.
     */
    private class ProgressMsg{
        public String prevContent;
        public String currentContent;
        public int lastTxtPos; // 原文字符位置,从0开始
        public int currentTxtPos; // 原文字符位置,从0开始
        public int originalPos; // 收到的回调pos
        public boolean progressResolved; // 更新lastTxtPos和currentTxtPos是否生效.
        public String mCharset;
        public int mIndex;

        @Override
        public String toString() {
            return "ProgressMsg{" +
                "prevContent='" + prevContent + '\'' +
                ", currentContent='" + currentContent + '\'' +
                ", lastTxtPos=" + lastTxtPos +
                ", currentTxtPos=" + currentTxtPos +
                ", originalPos=" + originalPos +
                ", progressResolved=" + progressResolved +
                ", mCharset='" + mCharset + '\'' +
                ", mIndex=" + mIndex +
                '}';
        }
    }

    /**
     * Each callback forwards to the worker as a message, so the state machine and the queue never
     * change on the engine's thread. onStart and onBufferProgress are ignored.
     */
    private ISynthesizeListener mSynthesizeListener = new ISynthesizeListener() {
        /**
         * 开始合成
         */
        @Override
        public void onStart(long id) {
        }

        /**
         * 开始缓存
         */
        @Override
        public void onBufferStarted(long id, String content) {
            Logging.d(TAG, "onBufferStarted");
            sendSynthesizerMessage(MSG_AUDIO_PREPARED_CB,null,0);
        }

        /**
         * 缓存进度改变，不使用缓存进度信息
         */
        @Override
        public void onBufferProgress(long id, String content, int percent) {
        }

        /**
         * 缓存完成
         *
         * @param errorCode 返回错误码
         */
        @Override
        public void onBufferCompleted(long id, String errorCode) {
            Logging.d(TAG, "onCacheComplete()| errorCode= " + errorCode);
            sendSynthesizerMessage(MSG_SESSION_END_CB,errorCode,0);
        }

        /**
         * 开始播放
         */
        @Override
        public void onPlayStarted(long id) {
            Logging.d(TAG, "onPlayBeginCallBack synthesizeId = " + id);
            sendSynthesizerMessage(MSG_AUDIO_PLAY_START_CB,null,0);
        }

        /**
         * 播放进度改变
         */
        @Override
        public void onPlayProgress(long id, String content, int offset, int ced) {
            Logging.d(TAG, "onProgressCallBack index = " + offset + ", endPos = " + ced);
            /**
             * 不等比调速检测进行ced的矫正
             */
            if (speedRateEnabled(mSynthesizeParams)) {
                // With speed rate on, the spoken text starts with the five-character flag, so both
                // engine positions are moved back by five and clamped at 0. Example: ced 12 and
                // offset 8 become 7 and 3, while ced 3 becomes 0.
                ced -= SPEED_INCREASE_AUDIO_CED_OFFSET;
                ced = (ced < 0) ? 0 : ced;
                offset -= SPEED_INCREASE_AUDIO_CED_OFFSET;
                offset = (offset < 0) ? 0 : offset;
            }
            // 传入处理后的信息
            Pair<Integer, String> mPair = new Pair<>(offset, content);
            // The corrected ced travels in arg1 and the offset and content pair in obj.
            sendSynthesizerMessage(MSG_PLAYPROGRESS_CB,mPair,ced);
        }

        /**
         * 暂停播放
         */
        @Override
        public void onPlayPaused(long id) {
            Logging.d(TAG, "onPlayPauseCallBack");
            sendSynthesizerMessage(MSG_PLAYPAUSE_CB,null,0);
        }

        /**
         * 恢复播放
         */
        @Override
        public void onPlayResumed(long id) {
            Logging.d(TAG, "onPlayResumeCallBack");
            sendSynthesizerMessage(MSG_PLAYRESUME_CB,null,0);
        }

        /**
         * 播放中断
         */
        @Override
        public void onPlayInterrupted(long id) {
            Logging.d(TAG, "onInterruptedCallback");
            sendSynthesizerMessage(MSG_PLAYINTERRUPT_CB,null,0);
        }

        /**
         * 播放完成
         *
         * @param errorCode 返回错误码
         */
        @Override
        public void onPlayCompleted(long id, String errorCode) {
            Logging.d(TAG, "onPlayCompleted()| errorCode= " + errorCode);
            SynthesizerMsg data = new SynthesizerMsg();
            // The engine's own session id is kept so the later finish can be matched against
            // mSynthesizeId.
            data.synthesizeId = id;
            data.errorCode = errorCode;
            sendSynthesizerMessage(MSG_PLAYCOMPLETE_CB, data, 0);
        }
    };
}
