/*
 * Wraps a PcmRecorder and retries creation at other sample rates. prepare releases any earlier
 * recorder, tries the current rate, then 16 kHz, then 8 kHz, and keeps whichever rate it reached
 * in sampleRate, so later prepares start from that rate. startRecording, readData and isRecording
 * forward to the held recorder and treat a null recorder as failure, no data and not recording.
 * When creation or start fails, the RECORD_AUDIO permission is checked, but the result is only
 * logged. Call prepare before startRecording, and releaseRecorder when done.
 */
package com.iflytek.voiceplatform.base.audio2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.iflytek.ys.core.util.log.Logging;

public class PcmAudioRecorderHelper {

    private static final String TAG = "PcmAudioRecorderHelper";

    public final static int DEFAULT_SAMPLE_RATE = 16000;// 默认采用16KHz录音
    private Context context;// 上下文
    private PcmRecorder recorder;// 录音器
    private int sampleRate = DEFAULT_SAMPLE_RATE;// 采样率
    private long startTime;// 开始录音的时间

    public PcmAudioRecorderHelper(Context context) {
        this.context = context;
    }

    /**
     * 按指定采样率创建录音器，失败时返回 null。
     */
    private PcmRecorder createRecorder(int sampleRate, RecordCallback callback) {
        if (Logging.isDebugLogging()) {
            Logging.i(TAG, "getRecorder, sampleRate is " + sampleRate);
        }
        // Declared outside the try so the catch can release a recorder built before a later step
        // threw; any exception makes this method return null.
        PcmRecorder recorder = null;
        try {
            int audioSource = AudioSourceConfig.getAudioSource();
            Logging.i(TAG, "getRecorder, AudioSource is " + audioSource);
            recorder = new PcmRecorder(audioSource,
                    AudioRecorder.CHANNEL_MONO,
                    AudioRecorder.BITS_PER_SAMPLE, sampleRate,
                    AudioRecorder.BUFFER_COUNT);
            recorder.setCallback(callback);

        } catch (Exception e) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getRecorder Exception", e);
            }
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }

        return recorder;
    }

    /**
     * 释放旧录音器并按当前采样率创建新录音器，失败时依次尝试16K与8K。
     */
    public void prepare(RecordCallback callback) {
        // The old recorder is detached and released before a new AudioRecord is opened, so two
        // recorders never both hold the callback.
        releaseRecorder();
        recorder = createRecorder(sampleRate, callback);

        Logging.d(TAG, "createDefRecorder");

        // Fallback trace: with sampleRate 44100, 44100 fails, then 16000 is tried, then 8000. If
        // sampleRate is already 16000, the first branch is skipped and only 8000 is tried. The
        // rate that was last tried stays in sampleRate, even when every attempt fails.
        if (recorder == null) {

            if (sampleRate != AudioRecorder.SAMPLE_RATE_16K) {
                sampleRate = AudioRecorder.SAMPLE_RATE_16K;
                recorder = createRecorder(sampleRate, callback);
                Logging.d(TAG, "create16KRecorder");
            }
            if (recorder == null && sampleRate != AudioRecorder.SAMPLE_RATE_8K) {
                sampleRate = AudioRecorder.SAMPLE_RATE_8K;
                recorder = createRecorder(sampleRate, callback);
                Logging.d(TAG, "create8KRecorder");
            }
        }

        if (recorder == null) {
            checkRecordPermission();
            Logging.d(TAG, "createRecorder=null");

        }
        // Set even when no recorder was created; it marks the end of prepare, not the moment
        // capture begins.
        startTime = System.currentTimeMillis();
    }

    /**
     * 开始录音。
     */
    public boolean startRecording() {

        boolean bStart = true;
        // Returns false if prepare failed to create a recorder.
        if (recorder == null || !recorder.startRecording()) {
            checkRecordPermission();
            bStart = false;
            Logging.d(TAG, "startRecording error");
        } else {
            Logging.d(TAG, "startRecording" + System.currentTimeMillis());
        }
        return bStart;
    }

    /**
     * 获取开始录音时间。
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @return the sampleRate
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * 获取录音器。
     */
    public PcmRecorder getRecorder() {

        return recorder;
    }

    public void checkRecordPermission() {

        // The result is only logged; the caller gets no return value and no exception when
        // permission is missing.
        int ret = context.checkPermission("android.permission.RECORD_AUDIO", Process.myPid(), Process.myUid());
        if (ret != PackageManager.PERMISSION_GRANTED) {
            if (Logging.isDebugLogging()) {
                Logging.i(TAG, "checkRecorderPermission ret = " + ret);
            }
            Logging.d(TAG, "PackageManager.PERMISSION_GRANTED_NOT");
        }

    }

    /**
     * The method is to retrieve voice data.
     */
    public byte[] readData() {
        if (recorder == null) {
            return null;
        }
        return recorder.readData();
    }

    /**
     * The callback is cleared before release because PcmRecorder frees its AudioRecord through its
     * handler, possibly up to 500 ms later; clearing it first stops onAudioData in the meantime.
     */
    public void releaseRecorder() {
        if (recorder != null) {
            recorder.setCallback(null);
            recorder.release();
            recorder = null;
        }

    }

    /**
     * @return 返回是否正在录音中
     */
    public boolean isRecording() {
        return null != recorder && recorder.isRecording();

    }

}
