/*
 * Captures PCM through AudioRecord and delivers it to a RecordCallback in 40 ms frames.
 * startRecording posts a message, so beginRecording runs on the handler's thread. beginRecording
 * resets the session state, calls onStart, starts the AudioRecord, reads one frame and arms an 80
 * ms one-shot timer. Frames are then read on the periodic position notification. Once the timer
 * fires or reads are more than 80 ms apart, ReadRunnable also polls every 20 ms on an executor.
 * The static LOCK serialises readAndDispatch, and the volatile reading flag keeps the listener out
 * while the poller runs. All-zero leading frames are dropped until a nonzero byte appears.
 */
package com.iflytek.voiceplatform.base.audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.iflytek.ys.core.thread.AsyncExecutor;
import com.iflytek.ys.core.util.log.Logging;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * This is the implementation of {@link AudioRecorder} using {@link AudioRecord}
 */
class PcmRecorder implements AudioRecorder {

    private static final String TAG = "PcmRecorder";

    private static final String MEDIA_TAG = "PcmRecorder";

    private static final int MSG_BEGIN_RECORDING = 0;

    private static final int MSG_RELEASE_RECORDER = 1;

    /**
     * At 16 kHz, 16-bit mono, a 40 ms frame is 640 samples, which is 1280 bytes.
     */
    private static final int FRAME_MS = 40;

    /**
     * Delay before the timer starts the polling loop, and the gap between successful reads beyond
     * which readAndDispatch starts the loop itself.
     */
    private static final int READ_TIMEOUT_MS = 80;

    private static final int SLEEP_MS = 20;

    private static final short CHANNEL_CONFIG_MONO = AudioFormat.CHANNEL_CONFIGURATION_MONO;

    /**
     * The AudioRecord buffer is sized to ten frames, 12800 bytes at 16 kHz, unless
     * getMinBufferSize asks for more.
     */
    private static final int BUFFER_FRAME_COUNT = 10;

    /**
     * If no nonzero byte arrives within 5 s of reads (125 frames of 40 ms), onEnd is called once,
     * when the count of silent frames reaches exactly that.
     */
    private static final int SILENCE_TIMEOUT_MS = 5 * 1000;
    /**
     * A release requested within this time after startRecording is posted with this delay; a later
     * release is posted at once.
     */
    private static final int RELEASE_DELAY_MS = 500;

    RecordCallback callback;
    AudioRecord audioRecord;

    // Read buffer for every time.
    private byte[] readBuffer;
    private byte[] queueBuffer;
    private ArrayBlockingQueue<byte[]> pendingBuffers;

    /**
     * RecorderHandler calls the default Handler constructor, so it binds to the Looper of the
     * thread that constructs the recorder; that thread needs a Looper, and beginRecording and
     * releaseRecorder run on it.
     */
    private Handler handler = new RecorderHandler(this);

    private long startTimeMs;

    /**
     * Create a default recorder based on {@link AudioRecorder#CHANNEL_MONO},
     * {@link AudioRecorder#BITS_PER_SAMPLE} and {@link AudioRecorder#SAMPLE_RATE_16K}
     */
    public PcmRecorder() {
        this(MediaRecorder.AudioSource.MIC, CHANNEL_MONO,
                BITS_PER_SAMPLE, SAMPLE_RATE_16K, BUFFER_COUNT);
    }

    /**
     * Static, so one lock is shared by every PcmRecorder instance and its helper classes.
     */
    static final byte[] LOCK = new byte[0];

    private int bufferCount;

    private Timer readTimer;

    // 自动跳过静音
    private int bytesRecorded = 0;
    private int silentMs;
    private TimerTask readTimerTask;
    private boolean hasSound;
    private long lastReadTime;
    /**
     * True from triggerRead until ReadRunnable finishes; while it is set, the position listener
     * skips its own read.
     */
    volatile boolean reading;
    private int warmupCount;

    /**
     * Create a recorder specifying all configuration details.
     *
     * @param audioSource The sound source.
     * @param channelNum  1=mono, 2=stereo
     * @param bitsPerSample  Valid values are 8 and 16.
     * @param sampleRate  Please refer to {@link AudioRecorder#SAMPLE_RATE_16K} and
     *                    {@link AudioRecorder#SAMPLE_RATE_8K}
     * @param bufferCount The number of the buffer to deliver voice data to user.
     */
    public PcmRecorder(int audioSource, short channelNum,
                       short bitsPerSample, int sampleRate, int bufferCount) {
        this.bufferCount = bufferCount;

        // Example: 16000 * 40 / 1000 = 640 samples, and 640 * 16 * 1 / 8 = 1280 bytes. At 8 kHz
        // this gives 320 samples and 640 bytes.
        int frameSamples = sampleRate * FRAME_MS / 1000;
        int bufferSize = frameSamples * bitsPerSample * channelNum / 8;
        int recordBufferSize = bufferSize * BUFFER_FRAME_COUNT;

        // Convert channel number to channel configuration.
        int channel = channelNum == 1 ? CHANNEL_CONFIG_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        // Convert bits per sample to audio format.
        int audioFormat = bitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT
                : AudioFormat.ENCODING_PCM_8BIT;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, audioFormat);

        if (Logging.isDebugLogging()) {
            Logging.w(TAG, "MinBufferSize = " + minBufferSize + ", recordBufferSize = " + recordBufferSize + ", bufferSize = " + bufferSize);
        }
        if (recordBufferSize < minBufferSize) {
            recordBufferSize = minBufferSize;
        }
        audioRecord = new AudioRecord(audioSource, sampleRate,
                channel, audioFormat, recordBufferSize);
        audioRecord.setRecordPositionUpdateListener(positionListener);
        // The notification period is one frame of samples, so the listener reads about every 40
        // ms.
        audioRecord.setPositionNotificationPeriod(frameSamples);

        // Create a read buffer.
        readBuffer = new byte[bufferSize];

        // With more than one buffer, frames are batched. queueBuffer holds bufferCount frames, for
        // example 5 * 1280 = 6400 bytes at 16 kHz. With a bufferCount of 1, each frame goes
        // straight to the callback and readData always returns null.
        if (bufferCount > 1) {
            queueBuffer = new byte[bufferSize * bufferCount];
            pendingBuffers = new ArrayBlockingQueue<byte[]>(bufferCount);
        }

        silentMs = 0;
    }


    private AudioRecord.OnRecordPositionUpdateListener positionListener = new RecordPositionListener(this);

    final void readAndDispatch() {

        if (audioRecord == null) {
            return;
        }

        int offInBytes = 0;
        int recSize = audioRecord.read(readBuffer, offInBytes, readBuffer.length);
        if (warmupCount < 2) {
            warmupCount++;
        }

        if (recSize > 0) {
            // The first read that gets data leaves the timer armed; any later read that gets data
            // cancels it.
            if (bytesRecorded > 0) {
                cancelReadTimer();
            }
            bytesRecorded += recSize;
            // Each frame read before the first nonzero byte adds 40 ms toward the silence limit.
            // The frame that contains the first nonzero byte sets hasSound and is the first one
            // delivered.
            if (!hasSound) {
                for (int i = 0; i < recSize; i++) {
                    if (readBuffer[i] != 0) {
                        hasSound = true;
                        break;
                    }
                }
                silentMs += FRAME_MS;
                if (silentMs == SILENCE_TIMEOUT_MS) {
                    callback.onEnd();
                    return;
                }
            }
            long timeMs = System.currentTimeMillis();
            // Example: if the last read was at t and this one is at t + 120 ms, the gap exceeds 80
            // ms and the polling loop is started, unless it is already running.
            if (!reading && lastReadTime > 0L && timeMs - lastReadTime > READ_TIMEOUT_MS) {
                triggerRead();
            }
            lastReadTime = timeMs;
            if (hasSound) {
                if (bufferCount > 1) {
                    byte[] sliceBuffer = new byte[recSize];
                    System.arraycopy(readBuffer, 0, sliceBuffer, 0, recSize);
                    // The queue is flushed as soon as it holds bufferCount slices, so add never
                    // meets a full queue of capacity bufferCount.
                    pendingBuffers.add(sliceBuffer);

                    if (pendingBuffers.size() >= bufferCount) {

                        // The slices are joined in arrival order, and offset becomes the byte
                        // count passed to the callback. queueBuffer is reused on every flush.
                        int offset = 0;
                        while (!pendingBuffers.isEmpty()) {
                            byte[] buffer = pendingBuffers.poll();
                            if (buffer != null) {
                                System.arraycopy(buffer, 0, queueBuffer, offset, buffer.length);
                                offset += buffer.length;
                            }
                        }

                        if (callback != null) {
                            callback.onAudioData(queueBuffer, offset);
                        }
                    }
                } else if (callback != null) {
                    callback.onAudioData(readBuffer, recSize);
                }
            }

        } else if (!hasSound) {
            silentMs += FRAME_MS;
            if (silentMs == SILENCE_TIMEOUT_MS) {
                callback.onEnd();
            }
        }
    }

    /**
     * Runs on the handler's thread. It resets the per-session flags and counters before onStart,
     * so that state from an earlier session does not carry over.
     */
    final void beginRecording() {
        lastReadTime = 0;
        bytesRecorded = 0;
        warmupCount = 0;
        hasSound = false;
        if (Logging.isDebugLogging()) {
            Logging.d(MEDIA_TAG, "AudioPlayer create and release");
        }

        if (callback != null) {
            callback.onStart();
        }
        if (Logging.isDebugLogging()) {
            Logging.d(MEDIA_TAG, "startRecording really");
        }

        // A start failure is only logged; the first read and the timer setup still follow.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            if (Logging.isDebugLogging()) {
                Logging.d(MEDIA_TAG, "startRecording IllegalStateException", e);
            }
        }

        if (Logging.isDebugLogging()) {
            Logging.d(MEDIA_TAG, "startRecording readRecordData");
        }


        synchronized (LOCK) {
            readAndDispatch();
            scheduleReadTimer();
        }
        if (Logging.isDebugLogging()) {
            Logging.d(MEDIA_TAG, "startRecording success");
        }

    }

    /**
     * A new Timer, with its own thread, is created each time. The task fires once, after 80 ms.
     */
    private void scheduleReadTimer() {
        readTimer = new Timer();
        reading = false;
        readTimerTask = new ReadTimerTask(this);
        readTimer.schedule(readTimerTask, READ_TIMEOUT_MS);
    }

    /**
     * Both the Timer and its task are cancelled and cleared, so a later cancel or schedule starts
     * from nothing.
     */
    private void cancelReadTimer() {
        if (readTimer != null) {
            readTimer.cancel();
            readTimer.purge();
            readTimer = null;
        }
        if (readTimerTask != null) {
            readTimerTask.cancel();
            readTimerTask = null;
        }
    }

    private Runnable readRunnable = new ReadRunnable(this);

    /**
     * The flag is set under LOCK before the runnable is submitted, so calls from the timer and
     * from readAndDispatch together start at most one polling loop.
     */
    final void triggerRead() {
        synchronized (LOCK) {
            if (!reading) {
                reading = true;
                AsyncExecutor.execute(readRunnable);
            }
        }
    }

    @Deprecated
    private void stopRecording() {
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
        }
    }

    /**
     * Holding LOCK keeps the AudioRecord from being freed in the middle of a read. Once it is
     * null, readAndDispatch and the listener return early.
     */
    final void releaseRecorder() {
        if (Logging.isDebugLogging()) {
            Logging.d(MEDIA_TAG, "release");
        }
        synchronized (LOCK) {
            cancelReadTimer();
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    @Override
    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Drains the pending buffers and returns their contents, or null when none are pending.
     */
    @Override
    public byte[] readData() {
        synchronized (LOCK) {
            if (pendingBuffers != null) {
                int size = pendingBuffers.size();
                if (size > 0) {
                    // The first pass sums the slice lengths to size the result; the second pass
                    // drains the queue into it in arrival order.
                    int length = 0;
                    for (byte[] buffer : pendingBuffers) {
                        if (buffer != null) {
                            length += buffer.length;
                        }
                    }
                    byte[] data = new byte[length];
                    int offset = 0;
                    while (!pendingBuffers.isEmpty()) {
                        byte[] buffer = pendingBuffers.poll();
                        if (buffer != null) {
                            System.arraycopy(buffer, 0, data, offset, buffer.length);
                            offset += buffer.length;
                        }
                    }
                    return data;
                }
            }
            return null;
        }
    }

    @Override
    public boolean startRecording() {
        if (Logging.isDebugLogging()) {
            Logging.d(MEDIA_TAG, "startRecording");
        }
        // Refuses a missing, uninitialised or already running AudioRecord. Otherwise true means
        // only that the begin message was queued.
        if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED || audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            return false;
        }
        handler.sendEmptyMessage(MSG_BEGIN_RECORDING);
        startTimeMs = System.currentTimeMillis();
        return true;
    }

    /**
     * Release the audio record resource.
     */
    @Override
    public void release() {
        // Example: a release 200 ms after startRecording is posted with a 500 ms delay, while a
        // release 800 ms after it is posted at once.
        long timeMs = System.currentTimeMillis() - startTimeMs;
        if (timeMs < RELEASE_DELAY_MS) {
            handler.sendEmptyMessageDelayed(MSG_RELEASE_RECORDER, RELEASE_DELAY_MS);
        }
        else {
            handler.sendEmptyMessage(MSG_RELEASE_RECORDER);
        }
    }

    @Override
    public boolean isRecording() {

        // Returns false after release, because audioRecord is then null.
        AudioRecord record = audioRecord;
        return record != null && AudioRecord.RECORDSTATE_RECORDING == record.getRecordingState();
    }
}
