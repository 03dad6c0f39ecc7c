/*
 * Measures ambient noise by recording the microphone with MediaRecorder into a scratch file and
 * reporting its peak level in decibels every 200 ms. startNoiseCheck configures and starts the
 * recorder. sampleAmplitude then reads the peak, calls the callback and reposts NoiseSampleTask on
 * the handler to repeat. All state is static and shared with NoiseSampleTask and
 * RecorderErrorListener, so one check runs at a time. stopRecord ends the loop by nulling the
 * recorder, fires onNoiseFinish and deletes the scratch file.
 */
package com.iflytek.voiceplatform.train.noise;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.file.FileUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.File;
import java.io.IOException;

public class NoiseChecker {

    private static MediaRecorder recorder = null;
    private static final String TAG = "PhoneStateMonitor";
    private static Handler handler = null;
    static NoiseCheckCallback listener = null;
    private static String filePath;
    /**
     * The peak amplitude is divided by this before conversion; at 1 it is used as read.
     */
    private static int divisor = 1;
    private static int intervalMs = 200;
    private static Runnable sampleTask = new NoiseSampleTask();

    public static void startNoiseCheck(Context c, NoiseCheckCallback l) throws IOException {
        Logging.d(TAG, "startNoiseCheck()");

        listener = l;

        // An existing recorder is reused and configured again below.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(0);
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncoder(0);

        filePath = FileUtils.getCacheDirectory(c, true) + "noisecheck.m4a";
        recorder.setOutputFile(filePath);

        recorder.setOnErrorListener(new RecorderErrorListener());

        // If prepare() or start() throws, the exception reaches the caller with recorder and
        // listener already set, so isRecording() reports true until stopRecord() runs.
        recorder.prepare();

        // 开始
        recorder.start();

        // new Handler() binds to the calling thread's Looper, so every later sample runs on that
        // thread.
        if (handler == null) {
            handler = new Handler();
        }
        // Takes the first sample immediately; each sample then schedules the next.
        sampleAmplitude();
    }

    public static void stopRecord(boolean isSelfFinish) {
        Logging.d(TAG, "stopRecord() | isSelfFinish = " + isSelfFinish);
        if (null != recorder) {
            try {
                // stop() throws if nothing was recorded yet; release() still runs and state
                // is still cleared below.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recorder.release();
            }

            // onNoiseFinish fires only when a recorder existed; the state below is cleared either
            // way.
            if (null != listener) {
                listener.onNoiseFinish(isSelfFinish);
            }
        }

        recorder = null;
        listener = null;
        handler = null;

        if (!StringUtils.isEmpty(filePath)) {
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
            filePath = null;
        }
    }

    public static boolean isRecording() {
        return recorder != null;
    }

    // Reports the current level in dB and schedules the next sample
    static void sampleAmplitude() {
        try {
            if (recorder != null) {
                int amplitude = recorder.getMaxAmplitude() / divisor;

                int db = 0;

                // Amplitudes of 0 or 1 report 0 dB, which keeps log10(0), negative infinity, out
                // of the cast. Otherwise 1000 gives 20 * 3 = 60 dB, and the 16-bit maximum 32767
                // gives about 90.3, truncated to 90.
                if (amplitude > 1) {
                    db = (int) (20 * Math.log10(amplitude));
                }

                if (null != listener) {
                    listener.onNoiseDb(db);
                }
                // Reposting only while recorder is non-null is what ends the loop: a task already
                // queued when stopRecord runs finds recorder null and schedules nothing.
                handler.postDelayed(sampleTask, intervalMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
