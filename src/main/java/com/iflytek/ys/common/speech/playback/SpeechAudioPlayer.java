/*
 * Plays streamed PCM speech on a dedicated handler thread and reports play events and
 * per-character progress to a PlayStateListener. Audio appended from any thread is split into
 * chunks, queued, recorded in pendingAudio and, when a session exists for its text, registered
 * with that session's PlayProgressCalculator. Control calls post messages to PlayHandler. Each
 * MSG_PLAY takes one chunk, blocking while the queue is empty, writes it to the AudioDevice,
 * reports progress and posts the next MSG_PLAY. Once the session has ended and the queue is empty,
 * state is reset and completion is reported after a delay. start() must come before
 * beginTextSession(), since it discards every registered session.
 */
package com.iflytek.ys.common.speech.playback;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.iflytek.ys.common.audio.AudioDevice;
import com.iflytek.ys.common.bluetooth.BluetoothHelper;
import com.iflytek.ys.common.speech.entities.AudioData;
import com.iflytek.ys.common.speech.interfaces.IAudioProcessor;
import com.iflytek.ys.core.util.log.Logging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 语音音频播放器
 */
public class SpeechAudioPlayer implements AudioPlayer
{
    private static final String TAG = "SPEECH_TTSAudioPlayer";
    /**
     * Sample rate given to every AudioDevice created here.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * Maximum bytes per queued chunk. Larger data is split, so progress advances and control
     * messages are handled between chunks.
     */
    private static final int CHUNK_SIZE = 1920;
    private final Context context;
    /**
     * Holds audio chunks, the empty arrays that end a session, and unlockMarker.
     */
    private final LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<byte[]>();
    /**
     * Maps each queued chunk, by array identity, to its AudioData for text and end position.
     */
    private ConcurrentHashMap<byte[], AudioData> pendingAudio = new ConcurrentHashMap<byte[], AudioData>();
    private PlayStateListener listener;
    /**
     * Set by endTextSession and cleared by appendAudioData and resetState. Together with an empty
     * queue it means playback is complete.
     */
    private AtomicBoolean textEnded = new AtomicBoolean(false);
    private AudioDevice audioDevice = null;
    private PlayHandler handler = null;
    private int streamType = AudioManager.STREAM_MUSIC;
    private AtomicBoolean started = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Ensures onPlayBegin fires once, on the first non-empty chunk, until the next reset.
     */
    private boolean firstPlay = true;
    /**
     * Set on the player thread while the completion of a finished playback is still due.
     */
    private boolean completePending = false;
    private int trunkIndex = 0;
    /**
     * Reported with completion; MSG_START restores this value, so setErrorCode only takes effect
     * if called after start.
     */
    private String errorCode = "000000";
    private IAudioProcessor audioProcessor;
    /**
     * Recognised only by reference, so its content does not matter.
     */
    private byte[] unlockMarker = {Byte.MAX_VALUE, Byte.MIN_VALUE};
    /**
     * Keyed by text, so a second session with equal text replaces the first.
     */
    private Map<String, PlayProgressCalculator> progressCalculators = new HashMap<String, PlayProgressCalculator>();

    public SpeechAudioPlayer(Context context)
    {
        this.context = context.getApplicationContext();
        // Every device write, pause and state reset runs on this thread through PlayHandler.
        HandlerThread thread = new HandlerThread("MscPlayerThread");
        thread.start();
        handler = new PlayHandler(thread.getLooper());
    }

    @Override public void beginTextSession(String text)
    {
        Logging.d(TAG, "textSessionStart text = " + text);
        PlayProgressCalculator progressCalculator = new PlayProgressCalculator();
        progressCalculators.put(text, progressCalculator);
        // End positions supplied with audio are therefore treated as GB2312 byte offsets.
        progressCalculator.setText(text, "GB2312");
    }

    @Override public void setAudioProcessor(IAudioProcessor processor)
    {
        this.audioProcessor = processor;
    }

    @Override public void setPlayStateListener(PlayStateListener listener)
    {
        this.listener = listener;
    }

    @Override public void setStreamType(int streamType)
    {
        this.streamType = streamType;
    }

    @Override public synchronized void appendAudioData(AudioData data)
    {
        if (null == data)
        {
            Logging.d(TAG, "appendAudioData()| data null");
            return;
        }

        byte[] audio = data.getAudio();
        if (audio == null)
        {
            Logging.d(TAG, "appendAudioData()| audio data is null");
            return;
        }
        // Appending reopens a session that endTextSession had closed.
        textEnded.set(false);
        int dataLen = audio.length;
        int pos = 0;
        if (dataLen > CHUNK_SIZE)
        {
            // Example: 5000 bytes gives (5000+1919)/1920 = 3 chunks of 1920, 1920 and 1160 bytes.
            int trunkCount = (dataLen + CHUNK_SIZE - 1) / CHUNK_SIZE;
            for (int i = 0; i < trunkCount; i++)
            {
                int trunkSize = CHUNK_SIZE;
                int remainSize = dataLen - pos;
                trunkSize = Math.min(trunkSize, remainSize);
                // A fresh array per chunk gives each chunk its own identity key in pendingAudio
                // and the calculator.
                byte[] trunk = new byte[trunkSize];
                System.arraycopy(audio, pos, trunk, 0, trunkSize);
                pos += trunkSize;
                appendToQueue(trunk, data);
            }
        }
        else
        {
            // Data up to CHUNK_SIZE is queued as the original array, without copying.
            appendToQueue(audio, data);
        }
    }

    private void appendToQueue(byte[] trunk, AudioData data)
    {
        // Registered before it is queued, so the player thread never takes a chunk it cannot find.
        pendingAudio.put(trunk, data);
        audioQueue.add(trunk);
        // Chunks whose text has no session still play but produce no progress.
        PlayProgressCalculator progressCalculator = progressCalculators.get(data.getText());
        if (progressCalculator != null)
        {
            Logging.d(TAG, "appendTrunk to progressCalculator success");
            progressCalculator.appendTrunk(trunk, data.getEndPos());
        }
        else
        {
            Logging.d(TAG, "appendTrunk fail, progressCalculator is null");
        }
    }

    @Override public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    @Override public synchronized void endTextSession(String text)
    {
        Logging.d(TAG, "textSessionEnd() text = " + text);
        PlayProgressCalculator progressCalculator = this.progressCalculators.get(text);
        if (progressCalculator != null)
        {
            Logging.d(TAG, "textSessionEnd() endTrunk success");
            progressCalculator.markTextEnd();
        }
        else
        {
            Logging.d(TAG, "textSessionEnd() endTrunk fail");
        }
        // Set before the empty array is queued, so the player thread sees the session as ended
        // when it takes it.
        textEnded.set(true);
        // 添加一个空的数据，唤醒正在等待数据的播放线程
        audioQueue.add(new byte[] {});
    }

    @Override public void start()
    {
        Logging.d(TAG, "start() clear progress calculator map");
        // Runs synchronously on the caller's thread, so sessions begun before start() are lost.
        progressCalculators.clear();
        handler.obtainMessage(PlayHandler.MSG_START).sendToTarget();
    }

    @Override public void pause()
    {
        handler.obtainMessage(PlayHandler.MSG_PAUSE).sendToTarget();
    }

    @Override public void resume()
    {
        handler.obtainMessage(PlayHandler.MSG_RESUME).sendToTarget();
    }

    @Override public void stop()
    {
        Logging.d(TAG, "stop()");
        // Stopped from the caller's thread because the player thread may be blocked in take() and
        // cannot handle MSG_STOP until it wakes.
        stopDevice();
        // Wakes the player thread even if it is only about to block; MSG_STOP drops a marker it
        // did not take, so no stale marker stays queued.
        audioQueue.add(unlockMarker);
        // Drops queued play, pause, resume and delayed completion messages. completePending stays
        // set, so MSG_STOP still reports the interrupt.
        handler.removeCallbacksAndMessages(null);
        handler.obtainMessage(PlayHandler.MSG_STOP).sendToTarget();
    }

    @Override public void destroy()
    {
        handler.obtainMessage(PlayHandler.MSG_DESTROY).sendToTarget();
    }

    /**
     * 是否已经开始播放
     */
    @Override public boolean isStarted()
    {
        return started.get();
    }

    @Override public boolean isPaused()
    {
        return paused.get();
    }

    /**
     * 播放队列中的下一段音频
     */
    private boolean playNextAudio()
    {
        try
        {
            // Blocks the player thread until a chunk, an empty array or the marker arrives.
            byte[] data = audioQueue.take();
            if (unlockMarker == data)
            {
                Logging.d(TAG, "playAudio()| unlock play thread data comes, unlock thread, do nothing else");
                // Returning false ends the MSG_PLAY loop until something calls sendPlayNextMsg
                // again.
                return false;
            }
            if (data.length > 0)
            {
                if (firstPlay)
                {
                    firstPlay = false;
                    Logging.d(TAG, "play audio begin");
                    PlayStateNotifier.notifyPlayBegin(listener);
                }
                // Removing the entry lets each chunk be written at most once; a chunk with no
                // entry is skipped.
                AudioData cache = pendingAudio.remove(data);
                if (cache != null)
                {
                    writeAudio(data);
                    PlayProgressCalculator progressCalculator = progressCalculators.get(cache.getText());
                    if (progressCalculator != null)
                    {
                        PlayProgressCalculator.ProgressInfo progressInfo = progressCalculator.getProgress(data);

                        if (progressInfo != null)
                        {
                            Logging.d(TAG, "playAudio() calculate progress success");
                            PlayStateNotifier.notifyPlayProgress(listener, progressInfo.getIndex(), cache.getEndPos());
                        }
                        else
                        {
                            Logging.d(TAG, "playAudio() calculate progress fail, progress info is null");
                        }
                    }
                    else
                    {
                        Logging.d(TAG, "playAudio() calculate progress fail, calculator is null");
                    }
                }
            }
            else
            {
                // The empty array from endTextSession lands here; returning true lets
                // sendPlayNextMsg detect completion.
                Logging.d(TAG, "playAudio()| play to zero length audio ");
            }
        }
        catch (Exception e)
        {
            // Any exception, including an interrupted take(), is logged, and the loop continues.
            Logging.e(TAG, "playAudio()| error happened", e);
        }
        return true;
    }

    /**
     * 初始化PCM音频播放器
     */
    private void initAudioDevice()
    {
        if (audioDevice != null)
        {
            // An existing device is reused unless the stream type changed since it was created.
            if (streamType == audioDevice.getStreamType())
            {
                Logging.d(TAG, "initAudioPlayer()| not need init audio player");
            }
            else
            {
                //streamType changed.
                audioDevice.release();
                audioDevice = new AudioDevice(context, streamType, SAMPLE_RATE);
            }
        }
        else
        {
            audioDevice = new AudioDevice(context, streamType, SAMPLE_RATE);
        }
    }

    /**
     * 将PCM数据写入声道中
     */
    private void writeAudio(byte[] buffer)
    {
        if (audioDevice != null)
        {
            if (audioProcessor != null)
            {
                // The processor may return a different buffer, and its full length is written.
                buffer = audioProcessor.process(buffer);
            }
            audioDevice.write(buffer.length, buffer);
        }
    }

    /**
     * 重置播放器数据
     */
    private synchronized void resetState()
    {
        try
        {
            audioQueue.clear();
            pendingAudio.clear();
            textEnded.set(false);
            // The stream type falls back to the default, so setStreamType must be called again
            // before the next start.
            streamType = AudioManager.STREAM_MUSIC;
            // With started false, MSG_PLAY, MSG_PAUSE and MSG_RESUME are ignored until the next
            // MSG_START.
            started.set(false);
            firstPlay = true;
            completePending = false;
            trunkIndex = 0;
            paused.set(false);
        }
        catch (Exception e)
        {
            Logging.e(TAG, "error happened", e);
        }
    }

    /**
     * 停止PCM播放器
     */
    private void stopDevice()
    {
        try
        {
            if (audioDevice != null)
            {
                audioDevice.stop();
            }
        }
        catch (Exception e)
        {
            Logging.e(TAG, "stopPlayer()| error happened", e);
        }
    }

    private class PlayHandler extends Handler
    {
        private static final int MSG_START = 0;
        private static final int MSG_PAUSE = 1;
        private static final int MSG_RESUME = 2;
        private static final int MSG_STOP = 3;
        private static final int MSG_PLAY = 4;
        private static final int MSG_DESTROY = 5;
        private static final int MSG_NOTIFY_COMPLETE = 6;

        PlayHandler(Looper looper)
        {
            super(looper);
        }

        @Override public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_START:
                    Logging.d(TAG, "handleMessage()| MSG_START");
                    initAudioDevice();
                    // Set before the loop starts, because MSG_PLAY does nothing while not started.
                    started.set(true);
                    errorCode = "000000";
                    sendPlayNextMsg();
                    break;
                case MSG_PAUSE:
                    Logging.d(TAG, "handleMessage()| MSG_PAUSE");
                    if (!started.get())
                    {
                        Logging.d(TAG, "handleMessage()| pause while not started");
                        break;
                    }
                    // paused stops MSG_PLAY from rescheduling itself; a chunk already blocking in
                    // take() still plays when it arrives.
                    audioDevice.pause();
                    paused.set(true);
                    PlayStateNotifier.notifyPlayPaused(listener);
                    break;
                case MSG_RESUME:
                    Logging.d(TAG, "handleMessage()| MSG_RESUME");
                    if (!started.get())
                    {
                        Logging.d(TAG, "handleMessage()| resume while not started");
                        break;
                    }
                    if (!paused.get())
                    {
                        Logging.d(TAG, "handleMessage()| resume while not paused");
                        break;
                    }
                    paused.set(false);
                    // Restarts the play loop, which stopped rescheduling while paused.
                    sendPlayNextMsg();
                    PlayStateNotifier.notifyPlayResumed(listener);
                    break;
                case MSG_STOP:
                    Logging.d(TAG, "handleMessage()| MSG_STOP");
                    audioQueue.removeAll(Collections.singleton(unlockMarker));
                    // A completion still due counts as started: the stop drops it and reports the
                    // interrupt instead.
                    if (!started.get() && !completePending)
                    {
                        Logging.d(TAG, "handleMessage()| stop while not started");
                        break;
                    }
                    // Cancels a delayed completion so only the interrupt is reported.
                    removeMessages(MSG_NOTIFY_COMPLETE);
                    stopDevice();
                    resetState();
                    Logging.d(TAG, "handleMessage()| queue.len = " + audioQueue.size());
                    PlayStateNotifier.notifyPlayInterrupted(listener);
                    break;
                case MSG_PLAY:
                    if (!started.get())
                    {
                        Logging.d(TAG, "handleMessage()| play while not started");
                        break;
                    }
                    if (paused.get())
                    {
                        Logging.d(TAG, "handleMessage()| paused, not play");
                        break;
                    }
                    // One chunk per message, so pause and stop messages interleave between chunks.
                    if (playNextAudio())
                    {
                        sendPlayNextMsg();
                    }
                    break;
                case MSG_DESTROY:
                    Logging.d(TAG, "handleMessage()| MSG_DESTROY");
                    resetState();
                    if (audioDevice != null)
                    {
                        audioDevice.release();
                        audioDevice = null;
                    }
                    break;
                case MSG_NOTIFY_COMPLETE:
                    completePending = false;
                    // started is true here only if start() ran during the delay; playback then
                    // continues instead of completing.
                    if (!started.get())
                    {
                        Logging.d(TAG, "handleMessage()| MSG_NOTIFY_COMPLETE");
                        PlayStateNotifier.notifyPlayCompleted(listener, errorCode);
                    }
                    else
                    {
                        Logging.d(TAG, "handleMessage()| MSG_NOTIFY_COMPLETE but still have data, do play");
                        sendPlayNextMsg();
                    }
                    break;
                default:
                    break;
            }
        }

        private void sendPlayNextMsg()
        {
            // Prevents two play loops, for example when resume arrives while a MSG_PLAY is already
            // queued.
            if (handler.hasMessages(MSG_PLAY))
            {
                Logging.d(TAG, "sendPlayNextMsg()| has play next message, return");
            }
            else
            {
                // Completion requires both an ended session and no queued chunk.
                if (textEnded.get() && audioQueue.size() <= 0)
                {
                    Logging.d(TAG, "sendPlayNextMsg()| play complete, return");
                    // State is reset before the delayed completion, so a start() during the delay
                    // begins fresh.
                    resetState();
                    completePending = true;

                    // 200 ms normally and 800 ms with Bluetooth enabled and connected, before
                    // completion is reported.
                    long delayTime = 200;

                    if (BluetoothHelper.getInstance(context).isEnabled())
                    {
                        if (BluetoothHelper.getInstance(context).isConnected())
                        {
                            delayTime = 800;
                            Logging.d(TAG, "speak end but bluetooth connect, sleep = " + delayTime);
                        }
                    }

                    handler.sendEmptyMessageDelayed(MSG_NOTIFY_COMPLETE, delayTime);
                }
                else
                {
                    PlayHandler.this.obtainMessage(PlayHandler.MSG_PLAY).sendToTarget();
                }
            }
        }
    }
}
