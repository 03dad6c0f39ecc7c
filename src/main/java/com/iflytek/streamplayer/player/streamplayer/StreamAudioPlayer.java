/*
 * Streams encoded audio from a URI into an Android AudioTrack, using two block queues and two
 * worker threads. The data source pushes encoded bytes into onStreamData, which can copy them to a
 * saver stream and queues them as raw blocks. Once the format is known, either parsed from the
 * buffered bytes or read from the decoder, setAudioParam creates the AudioTrack and fires the
 * prepared listener. A decoder thread turns raw blocks into PCM blocks in the bounded PCM queue,
 * and a play thread writes those blocks to the track. Callers go through setDataSource, prepare
 * and play, then pause, stop or release; blocks are recycled through free lists.
 */
package com.iflytek.streamplayer.player.streamplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.iflytek.codec.BaseAudioDecoder;
import com.iflytek.streamplayer.player.PlayState;
import com.iflytek.streamplayer.utility.IFlytekLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class StreamAudioPlayer implements BaseDataSource.OnDataSourceEventListener,
        BaseDataSource.OnStreamDataListener, IPlayComplete, OnAudioFormatListener {
    /**
     * parseAudioParams only tries to read the format once the raw queue reports at least this many
     * bytes (8192), unless it is called with a negative size at stream end.
     */
    public static final int PARSE_FORMAT_DETAIL_MIN_LENGTH = 1024 * 8;
    public static final String TAG = "StreamAudioPlayer";
    public static final boolean USE_ASYNC = false;

    /**
     * When true, allocateRaw takes blocks from mFreeRawBlocks and recycleRaw returns consumed raw
     * blocks to that list.
     */
    private static final boolean REUSE_RAW_BLOCKS = true;

    /**
     * Used as the what field of the state messages sent by setPlayState, with the new PlayState as
     * obj; the play thread also passes it as the error code when it fails.
     */
    public static final int STATE_MSG_ID = 16;

    /**
     * 原始数据块数高限
     */
    public static final int MAX_RAW_BLOCK_COUNT = 256;
    /**
     * PCM数据块数高限
     */
    public static final int MAX_PCM_BLOCK_COUNT = 8;

    public static final int TIME_INTERVAL = 500;
    /**
     * Poll delay in milliseconds for the worker loops when a queue is empty or full; an interrupt
     * during the wait makes sleep return false, and the loops treat that as a request to stop.
     */
    public static final int SLEEP_TIME = 100;
    public static final int MAX_DATA_LENGTH = 200 * 1024;

    /**
     * Fired from onDataSourceEnd, but only when no write to the saver stream has failed.
     */
    public interface OnStreamDataEndListener {
        void onStreamDataEnd(StreamAudioPlayer player);
    }

    /**
     * Fired from onPlayThreadRunComplate, which the play thread posts to the handler after it
     * drains normally.
     */
    public interface OnCompletionListener {
        void onCompletion(StreamAudioPlayer player);
    }

    /**
     * The percent is the raw queue's data length times 100 divided by the total stream length, or
     * 0 when that length is unknown.
     */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(StreamAudioPlayer player, int percent);
    }

    /**
     * Fired from setAudioParam after the AudioTrack has been created. That can run on the
     * data-source callback thread or on the decoder thread.
     */
    public interface OnPreparedListener {
        void onPrepared(StreamAudioPlayer player);
    }

    /**
     * The what values used here are 0 for a data-source error, -1 when the AudioTrack cannot be
     * created, and STATE_MSG_ID when the play thread fails; extra is -1 in each case.
     */
    public interface OnErrorListener {
        void onError(StreamAudioPlayer player, int what, int extra);
    }

    /**
     * Fired from doPlay on each call while prepared, and once more on the first read in pull mode.
     */
    public interface OnStartedListener {
        void onStarted(StreamAudioPlayer player);
    }

    public interface OnStoppedListener {
        void onStopped(StreamAudioPlayer player);
    }

    private String mAudioPath;
    private int mAudioFormat;
    /**
     * Total stream length reported by the data source. A value of 0 or less disables the buffering
     * percent and the first-read prebuffer wait.
     */
    private long mDataLength;
    /**
     * Decoder input block size. 0 means it has not been chosen yet: initBuffer then asks the
     * decoder for it, and initStreamSource falls back to 4096.
     */
    private int mRawDataInputBufferLen = 0;
    /**
     * Decoder output scratch buffer, sized by the decoder for one input block. It is shared by
     * every decode call in push mode, and doStop and completion set it to null.
     */
    private byte[] mPCMData;

    private OnCompletionListener mOnCompleteListener;
    private OnBufferingUpdateListener mBufferListener;
    private OnPreparedListener mPreparedListener;
    private OnStartedListener mOnStartedListener;
    private OnStoppedListener mOnStoppedListener;
    private OnErrorListener mOnErrorListener;
    private OnStreamDataEndListener mOnStreamDataEndListener;
    /**
     * Set by setAudioParam from the parser, or in pull mode by the output stream from the decoder.
     */
    private int mDuration = 0;
    /**
     * Progress of the PCM block most recently taken by the play thread.
     */
    private long mPCMOutputProgress = 0;
    /**
     * Lags one block behind mPCMOutputProgress. With block progresses 100 then 200, this holds 100
     * while the second block is being written.
     */
    private long mPlayCurProgress = 0;
    private AudioTrack mAudioTrack;
    private AudioParam mAudioParam;
    private Handler mHandler;

    private BaseAudioDecoder mDecoder;
    private BaseAudioParser mAudioParser;

    private DataBufferQueue mRawDataSource;
    private DataBufferQueue mPcmDataSource;
    private DecoderThread mDecoderThread;
    private PlayAudioThread mPlayAudioThread;
    /**
     * Actual state. It is set through setPlayState, and also assigned directly by the play thread
     * and by onPlayThreadRunComplate.
     */
    private PlayState mPlayState = PlayState.UNINIT;
    /**
     * State reported by getPlayState. It is assigned only on completion, in onPlayComplete, and on
     * the first pull-mode read, never by play or pause.
     */
    private PlayState mTargetPlayState = PlayState.UNINIT;

    private boolean mUseFragmentDownload;
    /**
     * Set by a successful doPrepare and cleared by release or normal completion. play, pause and
     * stop return false while it is clear.
     */
    private boolean mReady = false;
    /**
     * Set by onDataSourceEnd. It lets the decoder and play threads finish once the queues drain,
     * and it stops raw block recycling.
     */
    private boolean mIsStreamOver = false;
    /**
     * Set when a decode loop returns. It is part of the play thread's exit test, and it stops PCM
     * blocks from being recycled.
     */
    private boolean mIsDecodeComplete = false;
    /**
     * Set to true before the play thread is interrupted and joined. startPlayThread clears it and
     * makes a new thread.
     */
    private boolean mPlayThreadExitFlag = false;
    /**
     * Tested by every decode, read and write loop. stopDecodeThread sets it, and push mode also
     * sets it itself on a normal finish.
     */
    private boolean mDecodeThreadExitFlag = false;
    /**
     * Holds one slice of a raw block that is larger than mRawDataInputBufferLen in push mode.
     */
    private byte[] mRawTempBuf;
    private BaseDataSource mDataSource;
    private OutputStream mOutputStream;
    /**
     * Set when writing to the saver stream fails. It suppresses the stream-data-end listener and
     * is reset by initStreamSource.
     */
    private boolean mSaveError = false;
    private IPlayAudioItemListener mPlayAudioItemListener = null;
    /**
     * True after the play thread writes a block. It becomes false when the PCM queue comes up
     * empty or on pause.
     */
    private boolean mIsPlaying;
    private static ExecutorService mExecutor = null;
    /**
     * In pull mode the first read waits for a prebuffer and announces the start. The flag is
     * cleared after that read or at stream end.
     */
    private boolean mIsFirstRead = true;
    /**
     * The stored volumes are applied to every AudioTrack that createAudioTrack builds, provided
     * both are non-negative.
     */
    private float mVolumeLeft = 5.0f;
    private float mVolumeRight = 5.0f;

    /**
     * 空闲的原始数据块
     */
    private List<DataItem> mFreeRawBlocks = new ArrayList<DataItem>();
    /**
     * 空闲的PCM块
     */
    private List<DataItem> mFreePcmBlocks = new ArrayList<DataItem>();

    /**
     * Creates both queues here. The decoder and parser stay null until setDataSource with a
     * nonzero format, or onAudioFormat, supplies them. The handler receives state messages and
     * runs the completion and error callbacks posted by the play thread.
     */
    public StreamAudioPlayer(Handler handler, Context context) {

        this.mUseFragmentDownload = true;
        this.mOutputStream = null;
        this.mIsPlaying = false;
        this.mAudioFormat = 0;
        this.mDecoder = null;
        this.mAudioParser = null;
        this.mPCMData = null;

        this.mHandler = handler;
        this.mIsStreamOver = false;

        newDataSource();
    }

    public void setDataSource(String uri) {
        // Format 0 defers the choice of parser and decoder until the data source reports a format
        // through onAudioFormat.
        setDataSource(uri, 0);
    }

    public void setDataSource(String uri, int format) {
        doSetDataSource(uri, format);

    }

    /**
     * Resets the input block length so that initBuffer sizes its buffers for the new decoder. An
     * unknown format code leaves any earlier parser and decoder in place. Any exception is
     * swallowed, leaving the fields as far as they had been set.
     */
    public void doSetDataSource(String uri, int format) {
        try {
            this.mAudioPath = uri;
            this.mAudioFormat = format;
            this.mRawDataInputBufferLen = 0;

            if (this.mAudioFormat != 0) {
                AudioFormatFactory.AudioFormatItem item = AudioFormatFactory.getInstance()
                        .findFormatInfo(this.mAudioFormat);

                if (item != null) {
                    this.mAudioParser = item.getParser();
                    this.mDecoder = item.generate();
                    initBuffer();
                }
            }
        } catch (Exception e) {

        }
    }

    /*
     * 设置是否使用分段下载 default：true
     */
    public void setUseFragmentDownload(boolean isUse) {
        this.mUseFragmentDownload = isUse;
    }

    /*
     * 设置音频数据记录流，设置以后，可以保存原始的音频数据至流中
     */
    public void setAudioSaver(OutputStream saver) {
        // An earlier saver is closed before it is replaced. Only bytes that arrive after this call
        // are written, and the saver is closed again at stream end and on release.
        if (this.mOutputStream != null) {
            closeSaver();
        }
        this.mOutputStream = saver;
    }

    /*
     * 获取音频的总时长
     */
    public int getDuration() {
        return this.mDuration;
    }

    /**
     * Returns the progress of the block before the one now being written, in the decoder's
     * progress units.
     */
    public int getCurTime() {
        return (int) this.mPlayCurProgress;
    }

    public void setPlayAudioItemListener(IPlayAudioItemListener listener) {
        this.mPlayAudioItemListener = listener;
    }

    /*
     * 准备接口 异步操作，在OnPreparedListener.onPrepared()中返回。
     */
    public boolean prepare() {
        return doPrepare();
    }

    /**
     * Needs a path and both queues, and prepares only once until release or normal completion
     * clears mReady. Opening the source is asynchronous: the prepared listener fires later from
     * setAudioParam, once the format is known. When the format comes from the decoder, the decode
     * thread must start here, because nothing else would reveal the format.
     */
    public boolean doPrepare() {
        boolean result = true;
        if ((this.mAudioPath == null) || (this.mRawDataSource == null)
                || (this.mPcmDataSource == null)) {
            result = false;
        } else {
            this.mPlayCurProgress = 0;
            if (!this.mReady) {

                // Normal completion sets the scratch buffers to null and clears mReady, so a new
                // prepare allocates them again.
                if ((this.mDecoder != null) && (this.mPCMData == null)) {
                    initBuffer();
                }
                if (initStreamSource() != 0) {
                    result = false;
                } else {
                    this.mReady = true;
                    setPlayState(PlayState.PREPARE);
                    if (this.mAudioParser != null
                            && this.mAudioParser.isParseAudioDataFromDecoder()) {
                        startDecodeThread();
                    }
                }
            }
        }
        return result;
    }

    public boolean release() {
        Log.d(TAG, "release: ");
        return doRelease();
    }

    public boolean doRelease() {
        Log.d(TAG, "doRelease: ");
        // The threads are stopped first so that nothing writes to the AudioTrack while it is
        // released. The data source is closed next, and the decoder is released last.
        this.doStop(false);

        releaseAudioTrack();
        closeStreamSource();

        this.mReady = false;

        setPlayState(PlayState.UNINIT);

        if (this.mDecoder != null) {
            this.mDecoder.release();
            this.mDecoder = null;
        }

        closeSaver();

        return true;
    }

    /**
     * 启动播放
     */
    public boolean play() {
        return doPlay();
    }

    private boolean doPlay() {
        boolean result = true;

        if ((!this.mReady)) {
            result = false;
        } else {
            IFlytekLog.e(TAG, "开始播放");
            // PREPARE falls through into PAUSED, so the progress counters reset only on the first
            // start. Resuming from PAUSED keeps them, and the started listener fires whatever the
            // state was.
            switch (this.mPlayState) {
                case PREPARE:
                    this.mPCMOutputProgress = 0;
                    this.mPlayCurProgress = 0;
                case PAUSED:
                    setPlayState(PlayState.PLAYING);
                    startThread();
                    break;
                default:
            }

            if (this.mOnStartedListener != null) {
                this.mOnStartedListener.onStarted(this);
            }
        }

        return result;
    }

    public boolean pause() {
        return doPause();
    }

    /**
     * Pausing stops only the play thread. The decoder thread and both queues are kept, so playback
     * resumes from the buffered PCM. The result is true whenever the player is prepared, even if
     * it was not playing.
     */
    public boolean doPause() {
        boolean result = false;
        Log.d(TAG, "doPause: ");
        if (this.mReady) {
            if (this.mPlayState == PlayState.PLAYING) {
                setPlayState(PlayState.PAUSED);
                stopThread(false);
                this.mIsPlaying = false;
            }
            result = true;
        }

        return result;
    }

    public boolean stop() {
        Log.d(TAG, "stop: ");
        return doStop(true);
    }

    /**
     * Stops both threads, clears the queues and free lists, and drops the scratch buffers. mReady
     * stays true.
     */
    public boolean doStop(boolean isStopDecode) {
        boolean result = true;
        Log.d(TAG, "doStop: ");
        if ((!this.mReady)) {
            result = false;
        } else {
            setPlayState(PlayState.READY);
            stopThread(true);
            if (this.mOnStoppedListener != null) {
                this.mOnStoppedListener.onStopped(this);
            }
            mPCMData = null;
            mRawTempBuf = null;
            System.gc();
        }

        return result;
    }

    /*
     * 设置播放音量
     */
    public void setVolume(float left, float right) {
        Log.d(TAG, "setVolume: left=" + left);
        // The stored values also apply to any AudioTrack created later.
        mVolumeLeft = left;
        mVolumeRight = right;
        if (mAudioTrack != null) {
            mAudioTrack.setStereoVolume(left, right);
        }
    }

    public float getVolumeLeft() {
        return mVolumeLeft;
    }

    public float getVolumeRight() {
        return mVolumeRight;
    }

    public PlayState getPlayState() {
        // Returns the target state, which can differ from the state the worker threads have set.
        return this.mTargetPlayState;
    }

    /**
     * 获取实际播放器状态（异步线程设置状态，与目标状态可能存在状态不一致现象）
     */
    public PlayState getRealState() {
        return this.mPlayState;
    }

    /**
     * 当前播放器正在播放 与状态无关，播放过程中若调用了暂停接口，建议用此接口判断播放器真实播放状态
     */
    public boolean isPlaying() {
        // True only when the play thread last obtained a block and the target state is PLAYING or
        // PREPARE.
        if (mIsPlaying && (mTargetPlayState == PlayState.PLAYING
                || mTargetPlayState == PlayState.PREPARE)) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized so that concurrent state changes post their messages one at a time. The play
     * thread's direct assignment to mPlayState posts no message.
     */
    private synchronized void setPlayState(PlayState state) {
        this.mPlayState = state;
        if (this.mHandler != null) {
            this.mHandler.obtainMessage(STATE_MSG_ID, 0, 0, this.mPlayState)
                    .sendToTarget();
        }
    }

    /**
     * Needs mAudioParam to be set. The parameter format is passed as the encoding, and the buffer
     * is twice the reported minimum; the constructor throws if the platform rejects the
     * parameters.
     */
    private void createAudioTrack() throws Exception {
        int sampleRate = this.mAudioParam.getSampleRate();
        int channel = this.mAudioParam.getChannel();
        int bits = this.mAudioParam.getFormat();

        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, bits);
        this.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channel, bits, bufferSize * 2, AudioTrack.MODE_STREAM);

        if (mVolumeLeft >= 0 && mVolumeRight >= 0) {
            this.mAudioTrack.setStereoVolume(mVolumeLeft, mVolumeRight);

        }
    }

    private void releaseAudioTrack() {
        if (this.mAudioTrack != null) {
            // The track is stopped before it is released.
            this.mAudioTrack.stop();
            this.mAudioTrack.release();
            this.mAudioTrack = null;
        }
    }

    private void startPlayThread() {
        // A live thread is reused unless its exit flag is set. After stopPlayThread the reference
        // is null, so a fresh thread is made.
        if ((this.mPlayAudioThread == null) || (this.mPlayThreadExitFlag)) {
            this.mPlayThreadExitFlag = false;
            this.mPlayAudioThread = new PlayAudioThread();
            this.mPlayAudioThread.start();
        }
    }

    private void startTickTimer() {

    }

    private void startDecodeThread() {

        Log.d(TAG, "startDecodeThread: ");

        // mIsDecodeComplete is reset before the new thread starts, so the play thread does not
        // treat decoding as already finished.
        if ((this.mDecoderThread == null) || (this.mDecodeThreadExitFlag)) {
            this.mIsDecodeComplete = false;
            this.mDecodeThreadExitFlag = false;
            this.mDecoderThread = new DecoderThread();
            this.mDecoderThread.start();
        }
    }

    /**
     * 启动播放 与解码线程
     */
    private void startThread() {
        // The decoder thread is started before the play thread, so PCM production begins first.
        startTickTimer();
        startDecodeThread();
        IFlytekLog.e(TAG, "启动播放线程");
        startPlayThread();
    }

    /**
     * 停止播放
     */
    private void stopPlayThread() {
        // The field is cleared before the thread is signalled. The interrupt wakes any sleep, and
        // join waits until the thread has stopped writing to the AudioTrack.
        Thread playThread = this.mPlayAudioThread;
        this.mPlayAudioThread = null;

        if (playThread != null) {
            this.mPlayThreadExitFlag = true;
            playThread.interrupt();
            try {
                playThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    private void stopTimerTick() {

    }

    /**
     * 停止解码线程
     */
    private void stopDecodeThread() {
        // The decoder is cancelled before the interrupt, so a decoder running its own loop in pull
        // mode can return before the join.
        BaseAudioDecoder decoder = this.mDecoder;
        if (decoder != null) {
            decoder.cancel();
        }

        Thread decoderThread = this.mDecoderThread;
        this.mDecoderThread = null;

        if (decoderThread != null) {
            this.mDecodeThreadExitFlag = true;
            decoderThread.interrupt();
            try {
                decoderThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 停止线程
     */
    private void stopThread(boolean isStopDecode) {
        Log.d(TAG, "stopThread: ");
        stopPlayThread();
        stopTimerTick();
        // The pause path passes false and keeps the queued data. Stop and completion pass true,
        // which discards queued blocks and pooled blocks so the next start begins fresh.
        if (isStopDecode) {
            stopDecodeThread();
            this.mRawDataSource.clear();
            this.mPcmDataSource.clear();
            this.mFreeRawBlocks.clear();
            this.mFreePcmBlocks.clear();
        }
    }

    /**
     * 运行完毕
     */
    private void onPlayThreadRunComplate() {
        // Runs on the handler thread after the play thread has drained normally. The state is
        // assigned directly, so no state message is sent. mAudioParam and mReady are cleared, so
        // playing again needs a new prepare and a fresh format parse.
        Log.d(TAG, "onPlayThreadRunComplate: ");
        this.mReady = false;
        this.mPlayState = PlayState.READY;
        this.mTargetPlayState = PlayState.READY;

        stopThread(true);

        mPCMData = null;
        mRawTempBuf = null;
        mAudioParam = null;
        System.gc();

        if (this.mOnCompleteListener != null) {
            this.mOnCompleteListener.onCompletion(this);
        }
    }


    /**
     * 从decoder中初始化音频格式
     */
    private void initAudioParamFromDecoder() {
        // Acts only when the format comes from the decoder and is not yet known, so the AudioTrack
        // is created once. mDecoder must be non-null.
        if ((this.mAudioParser != null)
                && (this.mAudioParser.isParseAudioDataFromDecoder())
                && (this.mAudioParam == null)) {
            AudioParam param = this.mDecoder.getAudioParamFromDecoder();
            if (param != null) {
                setAudioParam(param);
            }
        }
    }

    /**
     * Called on the play thread when reading a block or writing to the track throws. The player
     * returns to PREPARE unless it was paused.
     */
    public void onPlayComplete() {
        stopThread(true);
        if (this.mPlayState != PlayState.PAUSED) {
            setPlayState(PlayState.PREPARE);
            this.mTargetPlayState = PlayState.PREPARE;
        }

        IFlytekLog.d(TAG, "PlayAudio onPlayComplete ...");
    }

    class PlayAudioThread extends Thread {
        @Override
        public void run() {
            try {
                // 数据取空的次数，超过3次且解码结束后退出
                int timeoutNum = 0;
                // If play() throws, the track is released quietly and rebuilt once. A second
                // failure reaches the outer catch and is reported as an error.
                try {
                    mAudioTrack.play();
                } catch (Exception ex) {

                    doSafe(new Runnable() {
                        @Override
                        public void run() {
                            mAudioTrack.release();
                            mAudioTrack = null;
                        }
                    });
                    createAudioTrack();
                    mAudioTrack.play();
                }

                // Runs until stopped. Each loop takes one PCM block from the queue and writes it
                // to the AudioTrack.
                while (!mPlayThreadExitFlag) {
                    try {
                        DataItem item = mPcmDataSource.getAndRemoveDataItem();
                        if ((item == null) || (item.getData() == null)) {
                            mIsPlaying = false;
                            // Empty polls are counted only after the stream has ended, the raw
                            // queue is empty and decoding is done. The thread leaves on the fourth
                            // such poll.
                            if (mIsStreamOver && mRawDataSource.isEmpty()
                                    && mIsDecodeComplete) {
                                timeoutNum++;
                                if (timeoutNum > 3) {
                                    IFlytekLog.d(TAG, "PlayAudioThread exit...");
                                    if (mPlayAudioItemListener != null) {
                                        mPlayAudioItemListener
                                                .onPlayAudioItemOver();
                                    }
                                    break;
                                }
                            }
                        } else {
                            mIsPlaying = true;
                            mPlayState = PlayState.PLAYING;
                            // The previous block's progress becomes the current time before this
                            // block's progress is recorded.
                            mPlayCurProgress = mPCMOutputProgress;
                            mPCMOutputProgress = item.getProgress();

                            if (mPlayAudioItemListener != null) {
                                mPlayAudioItemListener.onBeginPlayAudioItem(item);
                            }
                            mAudioTrack.write(item.getData(), 0,
                                    item.getData().length);
                            if (mPlayAudioItemListener != null) {
                                mPlayAudioItemListener.onEndPlayAudioItem(item);
                            }

                            // The block goes back to the PCM free list once its bytes have been
                            // written.
                            recyclePcm(item);
                        }
                    } catch (Exception ex) {
                        StreamAudioPlayer.this.onPlayComplete();
                        break;
                    }
                }

                if (mAudioTrack != null) {
                    mAudioTrack.stop();
                }

                // A clear exit flag means the loop ended by draining, so completion is posted to
                // the handler. An external stop skips the completion.
                if (!mPlayThreadExitFlag) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPlayThreadRunComplate();
                        }
                    });
                }

                IFlytekLog.d(TAG, "PlayAudioThread complete...");
            } catch (final Throwable th) {
                StreamAudioPlayer.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyError(STATE_MSG_ID, -1);
                    }
                });
            }
        }
    }

    class DecoderThread extends Thread {
        @Override
        public void run() {
            // With no decoder the thread ends at once, and mIsDecodeComplete is not set.
            if (mDecoder != null) {
                // 1: push 模式
                if (mDecoder.getDecoderMode() == 1) {
                    decodeLoopPush();
                } else {
                    decodeLoopPull();
                }
            }
        }

    }

    /**
     * Before the format is known every block is queued, so that it can be parsed. Afterwards
     * blocks are queued only while the play thread exit flag is clear, so they are not queued
     * while paused or stopped.
     */
    public void addRawDataItem(byte[] rawData, int rawDLayaSize) {

        Log.d(TAG, "addRawDataItem: data.length=" + rawData);
        if (mAudioParam == null) {
            // 请求解析音频格式中
            // 不丢数据
            mRawDataSource.addDataItem(allocateRaw(rawData, rawDLayaSize));
        } else {
            mRawDataSource.size();
            if (!mPlayThreadExitFlag) {
                // 正常情况
                mRawDataSource.addDataItem(allocateRaw(rawData, rawDLayaSize));
            }
        }
    }

    /**
     * Only the first reported format takes effect. If the factory has no item for it, the
     * exception is swallowed and the log below is the only trace.
     */
    public void onAudioFormat(String format) {
        try {
            if (mAudioParser == null) {
                AudioFormatFactory.AudioFormatItem item = AudioFormatFactory.getInstance()
                        .getFormatInfo(format);
                mDecoder = item.generate();
                mAudioParser = item.getParser();
                initBuffer();
            }
        } catch (Exception e) {
        }
        if (mDecoder == null || mAudioParser == null) {
            IFlytekLog.e(TAG, "创建解码器失败");
        }
    }

    /**
     * The input size is chosen once. The output buffer is sized by the decoder for that input
     * size, and the temp buffer holds one input-sized slice. mDecoder must be non-null.
     */
    private void initBuffer() {
        if (mRawDataInputBufferLen == 0) {
            mRawDataInputBufferLen = mDecoder.getRecommandedInputBufferSize();
        }
        mPCMData = new byte[mDecoder
                .getRecommandedOutputBufferSize(mRawDataInputBufferLen)];
        mRawTempBuf = new byte[mRawDataInputBufferLen];
    }

    public void onStreamData(byte[] data, int dataSize) {
        saveAudioStream(data, dataSize);
        if (data != null) {
            // The size is clamped to the array length before the block is queued.
            addRawDataItem(data, dataSize > data.length ? data.length : dataSize);

            int dataBufferSize = this.mRawDataSource.getDataLength();
            if ((this.mAudioParam == null)
                    && (this.mAudioParser != null)
                    && (!this.mAudioParser.isParseAudioDataFromDecoder())) {
                try {
                    parseAudioParams(dataBufferSize);
                } catch (IOException e) {
                }
            }

            if (this.mDataLength <= 0) {
                notifyBuffering(0);
            } else {
                // Worked example: a reported data length of 50,000 with a total of 200,000 gives
                // 50,000 * 100 / 200,000 = 25 percent.
                notifyBuffering((int) (dataBufferSize * 100 / this.mDataLength));
            }
        }
    }

    public void onDataSourceOpened() {

    }

    public void onDataSourceClosed() {

    }

    /**
     * Marks the stream as over, which also stops raw pooling in recycleRaw, and frees the raw
     * pool. A size of -1 then forces a final format parse, however few bytes arrived.
     */
    public void onDataSourceEnd() {
        IFlytekLog.v(TAG, "onDataSourceEnd: 数据下载完成了");
        this.mIsStreamOver = true;
        this.mIsFirstRead = false;
        this.mFreeRawBlocks.clear();

        closeSaver();
        {
            try {
                parseAudioParams(-1);
            } catch (IOException e) {
            }
            if ((this.mOnStreamDataEndListener != null) && (!this.mSaveError)) {
                Log.d(TAG, "onDataSourceEnd: null != mOnStreamDataEndListener && !mSaveError");
                this.mOnStreamDataEndListener.onStreamDataEnd(this);
            }
        }
    }

    /**
     * Synchronized because both the data callback and stream end call it. For example, 4,000
     * buffered bytes skip parsing, 9,000 trigger it over all buffered data, and -1 always parses.
     */
    private void parseAudioParams(int dataBufferSize) throws IOException {
        synchronized (this) {
            if (mAudioParam == null) {
                if ((dataBufferSize < 0)
                        || ((dataBufferSize >= 0)
                        && (dataBufferSize >= PARSE_FORMAT_DETAIL_MIN_LENGTH))) {
                    AudioParam param = mAudioParser.parseAudioData(this.mRawDataSource
                            .getAllData());
                    if (param != null) {
                        setAudioParam(param);
                    }
                }
            }
        }
    }

    /**
     * Reports what=0 and extra=-1 for every error type.
     */
    public void onDataSourceError(int errorType) {
        IFlytekLog.e(TAG, "网络连接出错");
        notifyError(0, -1);
    }

    public void onDataSourceLength(long lenth) {
        this.mDataLength = lenth;
        IFlytekLog.e(TAG, "文件长度：" + this.mDataLength);
    }

    /*
     * 设置播放完成回调
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.mOnCompleteListener = listener;
    }

    /*
     * 设置缓冲更新回调
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.mBufferListener = listener;
    }

    /*
     * 设置准备好回调
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.mPreparedListener = listener;
    }

    /*
     * 设置错误回调
     */
    public void setOnErrorListener(OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    /*
     * 设置开始播放回调 注意：此回调在多次调用play、pause方法后，可能会回调多次，用户逻辑中须注意。
     */
    public void setOnStartedListener(OnStartedListener listener) {
        this.mOnStartedListener = listener;
    }

    /*
     * 设置停止播放回调 注意：调用stop将会触发回调
     */
    public void setOnStoppedListener(OnStoppedListener listener) {
        this.mOnStoppedListener = listener;
    }

    /*
     * 设置音频数据的下载完毕回调
     */
    public void setOnStreamDataEndListener(OnStreamDataEndListener listener) {
        this.mOnStreamDataEndListener = listener;
    }

    private void notifyError(int what, int extra) {
        if (this.mOnErrorListener != null) {
            this.mOnErrorListener.onError(this, what, extra);
        }
    }

    private void closeSaver() {
        if (this.mOutputStream != null) {
            try {
                this.mOutputStream.close();
            } catch (IOException e) {
            } finally {
                // The field is set to null in finally, so it is cleared even when close fails.
                this.mOutputStream = null;
            }
        }
    }

    /**
     * A failed write sets mSaveError, but the stream stays set and later writes are still tried.
     */
    private void saveAudioStream(byte[] data, int dataSize) {
        if ((data != null) && (this.mOutputStream != null)) {
            try {
                Log.d(TAG, "saveAudioStream: data.length=" + data.length);
                this.mOutputStream.write(data, 0, dataSize);
            } catch (IOException e) {
                this.mSaveError = true;
            }
        }
    }

    private void closeStreamSource() {
        if (this.mDataSource != null) {
            try {
                this.mDataSource.close();
            } catch (IOException e) {
            }
            this.mDataSource = null;
        }
    }

    /**
     * Returns 0 on success, or -1 when no protocol matches the path or opening throws IOException.
     * All three listeners are registered before open, so data that arrives early is not missed.
     */
    private int initStreamSource() {
        int result = -1;
        try {
            this.mDataSource = ProtocolFactory.getInstance().getProtocol(
                    this.mAudioPath);
            if (this.mDataSource != null) {
                this.mSaveError = false;
                this.mIsStreamOver = false;
                this.mIsFirstRead = true;

                this.mDataSource.setOnAudioFormatListener(this);
                this.mDataSource.setOnStreamDataListener(this);
                this.mDataSource.setOnDataSourceEventListener(this);
                IFlytekLog.e(TAG, "正在缓冲:" + this.mAudioPath);
                if (mRawDataInputBufferLen == 0) {
                    mRawDataInputBufferLen = 4096;
                }
                this.mDataSource.open(this.mAudioPath,
                        this.mRawDataInputBufferLen, this.mUseFragmentDownload);
                result = 0;
                return result;
            }
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * The PCM queue is capped at MAX_PCM_BLOCK_COUNT blocks, so decoding waits on playback. No cap
     * is set here for the raw queue.
     */
    private void newDataSource() {
        this.mRawDataSource = new DataBufferQueue();
        this.mPcmDataSource = new DataBufferQueue();
        this.mPcmDataSource.setMaxSize(MAX_PCM_BLOCK_COUNT);
    }

    /**
     * Computes the duration from the total length and creates the AudioTrack. If creation fails,
     * an error is reported and the prepared listener does not fire.
     */
    private void setAudioParam(AudioParam param) {
        this.mAudioParam = param;

        this.mDuration = this.mAudioParser.parsePlayDuration(this.mAudioParam,
                this.mDataLength);
        IFlytekLog.e(TAG, "Duration: " + this.mDuration);
        try {
            IFlytekLog.e(TAG, "创建AudioTrack");
            createAudioTrack();
        } catch (Exception e) {
            notifyError(-1, -1);
            return;
        }

        if (this.mPreparedListener != null) {
            this.mPreparedListener.onPrepared(this);
        }
    }

    private void notifyBuffering(int progress) {
        if (this.mBufferListener != null) {
            this.mBufferListener.onBufferingUpdate(this, progress);
        }
    }

    /**
     * Push mode: while the PCM queue has room, takes a raw block and decodes it whole, or in
     * input-sized slices when it is larger. For example, a 10,000-byte block with 4,096-byte input
     * decodes as 4,096, 4,096 and 1,808 bytes. The loop ends when the stream is over and the raw
     * queue is empty, or when the exit flag is set.
     */
    private void decodeLoopPush() {
        while (!this.mDecodeThreadExitFlag) {
            if (!this.mPcmDataSource.isFull() && !this.mRawDataSource.isEmpty()) {
                DataItem item = this.mRawDataSource.getAndRemoveDataItem();
                if ((item != null) && (item.getData() != null)
                        && (item.getData().length > 0)) {
                    if (item.getData().length <= mRawDataInputBufferLen) {
                        int len = this.mDecoder.decode(item.getData(),
                                item.getData().length, mPCMData, false);
                        if ((mPCMData != null) && (len > 0)) {
                            initAudioParamFromDecoder();
                            DataItem pcmItem = this.allocatePcm(mPCMData,
                                    len);
                            pcmItem.setProgress(this.mDecoder
                                    .getDecoderProgress());
                            // Retries every SLEEP_TIME while the PCM queue is full. An interrupt
                            // during the wait ends the decode loop and drops this block.
                            while (!this.mDecodeThreadExitFlag) {
                                if (this.mPcmDataSource.addDataItem(pcmItem)) {
                                    break;
                                } else {
                                    IFlytekLog.e(TAG, "填充满了，正在等待");
                                    if (!sleep(SLEEP_TIME)) {
                                        this.mDecodeThreadExitFlag = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // 数据块大于解码输入缓冲时分段解码
                        int consumed = 0;
                        int avSum = 0;
                        while (consumed < (item.getData().length)) {
                            int av = item.getData().length - consumed;
                            if (av > this.mRawDataInputBufferLen) {
                                av = this.mRawDataInputBufferLen;
                            }
                            System.arraycopy(item.getData(), consumed,
                                    this.mRawTempBuf, 0, av);
                            consumed += av;

                            int ret = mDecoder.decode(this.mRawTempBuf, av,
                                    mPCMData, false);
                            if (ret > 0) {
                                initAudioParamFromDecoder();
                                avSum += ret;
                                DataItem pcmItem = this.allocatePcm(mPCMData,
                                        ret);
                                pcmItem.setProgress(this.mDecoder
                                        .getDecoderProgress());

                                while (!this.mDecodeThreadExitFlag) {
                                    if (this.mPcmDataSource.addDataItem(pcmItem)) {
                                        break;
                                    } else {
                                        IFlytekLog.e(TAG, "填充满了，正在等待");
                                        if (!sleep(SLEEP_TIME)) {
                                            this.mDecodeThreadExitFlag = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The raw block is recycled only after all of its slices have been decoded.
                recycleRaw(item);
            } else {
                if ((this.mIsStreamOver) && (this.mRawDataSource.isEmpty())) {
                    this.mDecodeThreadExitFlag = true;
                    break;
                } else {
                    sleep(SLEEP_TIME);
                }
            }
        }

        // Set on every exit, including a stop request, so the play thread can finish draining.
        this.mIsDecodeComplete = true;
        IFlytekLog.d(TAG, "DecodeThread complete...");
    }

    /**
     * Pull mode: the decoder drives its own loop, reading raw bytes through the input stream and
     * writing PCM through the output stream until startDecoderLoop returns. The return value is
     * only logged.
     */
    private void decodeLoopPull() {
        DataBufferInputStream input = new DataBufferInputStream();
        DataBufferOutputStream output = new DataBufferOutputStream();

        this.mDecoder.registerDataSource(input);
        this.mDecoder.registerDataSkin(output);
        int ret = this.mDecoder.startDecoderLoop();
        IFlytekLog.e(TAG, "startDecoderLoop返回值：" + ret);
        this.mIsDecodeComplete = true;
        IFlytekLog.d(TAG, "DecodeThread complete...");
    }

    /**
     * Adapts the raw queue to an InputStream. It keeps the partly consumed block and the read
     * offset into it between calls.
     */
    class DataBufferInputStream extends InputStream {
        private DataItem mCurDataItem;
        private int mPosition = 0;

        @Override
        public int read() throws IOException {
            return 0;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            int len = 0;
            // On the first read it spins until the raw queue holds one fifteenth of the total
            // length, for example 150,000 of 2,250,000 bytes; an unknown length gives a threshold
            // of 0, so there is no wait. The buffer is then filled across blocks. The read can
            // return fewer bytes, even 0, when the stream is over or on interrupt or stop.
            if (mRawDataSource != null) {
                // 首次读取时等待缓冲足够的数据
                while (mIsFirstRead && !mDecodeThreadExitFlag
                        && !Thread.interrupted()
                        && mRawDataSource.getDataLength() < mDataLength / 15) {

                }

                // Besides the call from doPlay, the first read sets the target state to PLAYING
                // and fires the started listener again.
                if (mIsFirstRead) {
                    mTargetPlayState = PlayState.PLAYING;
                    if (mOnStartedListener != null) {
                        mOnStartedListener.onStarted(StreamAudioPlayer.this);
                    }
                }
                mIsFirstRead = false;

                int needSize = buffer.length;
                while ((len < needSize) && (!mDecodeThreadExitFlag)
                        && (!Thread.interrupted())) {
                    // A new block is fetched when there is none, or when the current one has been
                    // used up.
                    if ((this.mCurDataItem == null)
                            || (this.mPosition >= this.mCurDataItem.getLength())) {
                        this.mCurDataItem = mRawDataSource
                                .getAndRemoveDataItem();
                        if (this.mCurDataItem == null) {
                            // With the queue empty, the read ends if the stream is over or the
                            // sleep was interrupted; otherwise it polls again.
                            if ((mIsStreamOver) || (!sleep(SLEEP_TIME))) {
                                break;
                            } else {
                                continue;
                            }
                        }
                        this.mPosition = 0;
                    }
                    int avidable = this.mCurDataItem.getLength()
                            - this.mPosition;
                    // The rest of the request fits in this block. For example, needing 1,000 bytes
                    // with 300 filled and 900 left in the block copies 700 and advances the offset
                    // by 700; an exact fit recycles the block.
                    if (avidable >= (needSize - len)) {
                        System.arraycopy(this.mCurDataItem.getData(),
                                this.mPosition, buffer, len, needSize - len);

                        if (avidable == (needSize - len)) {
                            recycleRaw(this.mCurDataItem);
                            this.mCurDataItem = null;
                            this.mPosition = 0;
                        } else {
                            this.mPosition += (needSize - len);
                        }
                        len += (needSize - len);
                        break;
                    } else {
                        // The block is shorter than what is still needed, so all of it is copied
                        // and recycled and the loop moves on.
                        System.arraycopy(this.mCurDataItem.getData(),
                                this.mPosition, buffer, len, avidable);
                        len += avidable;
                        this.mPosition = 0;
                        recycleRaw(this.mCurDataItem);
                        this.mCurDataItem = null;
                    }
                }
            }
            return len;
        }

        @Override
        public long skip(long byteCount) throws IOException {
            long skip = 0;
            // Skips across whole blocks until byteCount is reached or the stream is over; on exit
            // request or interrupt it reports 0 bytes skipped even if some blocks were already
            // dropped.
            while (skip < byteCount) {
                if ((mDecodeThreadExitFlag) || (Thread.interrupted())) {
                    skip = 0;
                    break;
                }
                if ((this.mCurDataItem == null)
                        || (this.mPosition >= this.mCurDataItem.getLength())) {
                    this.mCurDataItem = mRawDataSource
                            .getAndRemoveDataItem();
                    if (this.mCurDataItem == null) {
                        if (mIsStreamOver) {
                            break;
                        }
                        if (!sleep(SLEEP_TIME)) {
                            skip = 0;
                            break;
                        }
                        continue;
                    }
                    this.mPosition = 0;
                }
                int avidable = this.mCurDataItem.getLength()
                        - this.mPosition;
                // Whole blocks that still fall short of byteCount are dropped and recycled.
                if (avidable + skip < byteCount) {
                    skip += avidable;
                    this.mPosition = 0;
                    recycleRaw(this.mCurDataItem);
                    this.mCurDataItem = null;
                    continue;
                }
                if (avidable + skip == byteCount) {
                    this.mPosition = 0;
                    recycleRaw(this.mCurDataItem);
                    this.mCurDataItem = null;
                    skip = byteCount;
                    break;
                }
                // The skip ends inside this block. For example, skipping 5,000 over 4,096-byte
                // blocks drops the first block, then sets the offset to 5,000 - 4,096 + 0 = 904.
                // The old offset is added because avidable excludes it.
                this.mPosition = ((int) (byteCount - skip + this.mPosition));
                skip = byteCount;
                break;
            }
            return skip;
        }

    }

    /**
     * Receives the decoder's PCM output and queues each chunk as a PCM block.
     */
    class DataBufferOutputStream extends OutputStream {
        @Override
        public void write(int oneByte) throws IOException {

        }

        @Override
        public void write(byte[] buffer) throws IOException {
            if ((!mDecodeThreadExitFlag) && (!Thread.interrupted())
                    && (mDecoder != null) && (mPcmDataSource != null)) {
                // The duration is filled once from the decoder. The parser computes it when the
                // decoder returns -6 and the format is known.
                if (mDuration <= 0) {
                    mDuration = (int) mDecoder.getDuration();
                    // 解码器无法给出时长时由解析器计算
                    if ((mDuration == -6)
                            && (mAudioParam != null)) {
                        mDuration = mAudioParser.parsePlayDuration(
                                mAudioParam, mDataLength);
                    }
                }
                initAudioParamFromDecoder();
                DataItem pcmItem = allocatePcm(buffer,
                        buffer.length);
                pcmItem.setProgress(mDecoder.getDecoderProgress());
                // Waits while the PCM queue is full. On interrupt or stop, the chunk is dropped
                // without being queued.
                while ((!mDecodeThreadExitFlag) && (!Thread.interrupted())) {
                    if (mPcmDataSource.addDataItem(pcmItem)) {
                        break;
                    }
                    if (!sleep(SLEEP_TIME)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns false if the sleep was interrupted. The exception clears the thread's interrupt
     * status, so callers must act on the false result.
     */
    private boolean sleep(long time) {
        boolean ret = false;
        try {
            Thread.sleep(time);
            ret = true;
        } catch (InterruptedException e) {
        }
        return ret;
    }

    /**
     * Takes the first free block whose copyData accepts the bytes, or makes a new block. The list
     * is locked because the decoder thread recycles blocks while the data callback allocates them.
     */
    private DataItem allocateRaw(byte[] data, int len) {
        DataItem item = null;
        if (REUSE_RAW_BLOCKS) {
            synchronized (this.mFreeRawBlocks) {
                int size = this.mFreeRawBlocks.size();
                for (int i = 0; i < size; i++) {
                    DataItem temp = this.mFreeRawBlocks.get(i);
                    if (temp.copyData(data, len)) {
                        item = temp;
                        this.mFreeRawBlocks.remove(i);
                        break;
                    }
                }
            }
        }
        if (item == null) {
            item = new DataItem(data, len);
        }
        return item;
    }

    private void recycleRaw(DataItem item) {
        // Pooling stops once the stream is over, since no more raw data is expected to need
        // blocks.
        if ((REUSE_RAW_BLOCKS) && (item != null) && (!this.mIsStreamOver)) {
            synchronized (this.mFreeRawBlocks) {
                this.mFreeRawBlocks.add(item);
            }
        }
    }

    /**
     * Scans the free list from the smallest capacity up, because recyclePcm keeps the list in
     * ascending order, and takes the first block whose copyData accepts the bytes.
     */
    private DataItem allocatePcm(byte[] data, int len) {
        DataItem item = null;

        synchronized (this.mFreePcmBlocks) {
            int size = this.mFreePcmBlocks.size();
            for (int i = 0; i < size; i++) {
                DataItem temp = this.mFreePcmBlocks.get(i);
                if (temp.copyData(data, len)) {
                    item = temp;
                    this.mFreePcmBlocks.remove(i);
                    break;
                }
            }
        }

        if (item == null) {
            item = new DataItem(data, len);

        }
        return item;
    }

    private void recyclePcm(DataItem item) {
        // Zero-capacity blocks are not pooled, and no blocks are pooled after decoding has
        // finished.
        if ((item == null) || (item.getCapacity() == 0) || (this.mIsDecodeComplete)) {
            return;
        }
        synchronized (this.mFreePcmBlocks) {
            int size = this.mFreePcmBlocks.size();
            int itemSize = item.getCapacity();
            int i = 0;
            // 按容量从小到大插入
            for (i = 0; i < size; i++) {
                DataItem temp = this.mFreePcmBlocks.get(i);
                if (temp.getCapacity() >= itemSize) {
                    this.mFreePcmBlocks.add(i, item);
                    break;
                }
            }
            if (i >= size) {
                this.mFreePcmBlocks.add(item);
            }
        }
    }

    /**
     * Runs the task and swallows any Throwable. It is used to release an AudioTrack that failed to
     * start.
     */
    private void doSafe(Runnable task) {
        if (task != null) {
            try {
                task.run();
            } catch (Throwable th) {

            }
        }
    }

    /**
     * Wraps doPlay as a Runnable so it can be run on another thread; the runnables below do the
     * same for pause, prepare, stop and release.
     */
    class PlayRunnable implements Runnable {
        @Override
        public void run() {
            doPlay();
        }
    }

    class PauseRunnable implements Runnable {
        @Override
        public void run() {
            doPause();
        }
    }

    class PrepareRunnable implements Runnable {
        @Override
        public void run() {
            doPrepare();
        }
    }

    class StopRunnable implements Runnable {
        @Override
        public void run() {
            doStop(true);
        }
    }

    class ReleaseRunnable implements Runnable {
        @Override
        public void run() {
            doRelease();
        }
    }

    /**
     * Captures the URI and format when it is built, and passes them to doSetDataSource when it
     * runs.
     */
    class SetDataSourceRunnable implements Runnable {
        String uri;
        int format;

        SetDataSourceRunnable(String uri, int format) {
            this.uri = uri;
            this.format = format;
        }

        @Override
        public void run() {
            doSetDataSource(uri, format);
        }
    }

}
