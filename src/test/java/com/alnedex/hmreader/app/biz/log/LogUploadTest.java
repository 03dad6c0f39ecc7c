/*
 * Speaks two sentences through the app's synthesizer, waiting for each to finish. It then polls
 * until the backend stub has received a log upload and the monitor log file has no lines left. The
 * test checks that one upload carried both records under the msynthesize key and that the file
 * still exists but is empty.
 */
package com.alnedex.hmreader.app.biz.log;

import android.os.Bundle;

import com.iflytek.ys.common.speech.SynthesizerFactory;
import com.iflytek.ys.common.speech.interfaces.ISynthesizeListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The synthesis monitor log: each speak of the app's synthesizer leaves a record, and two of them
 * are uploaded (to the server that the debug setting selects) and then leave the log file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.alnedex.hmreader.backend.BackendTestApp.class)
public class LogUploadTest {

    /**
     * Blocks until playback completes or is interrupted. Each of at most 400 rounds waits 20 ms on
     * the latch and then runs 50 ms of main-looper time, so it gives up after about 28 s without
     * failing.
     */
    private static void speak(String text) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // online synthesis, the kind whose sessions are monitored
        Bundle params = new Bundle();
        params.putString("key_param_engine_type", "cloud");
        SynthesizerFactory.getSynthesize().speak(text, params, new ISynthesizeListener() {
            @Override public void onStart(long id) { }
            @Override public void onBufferStarted(long id, String content) { }
            @Override public void onBufferProgress(long id, String content, int ts) { }
            @Override public void onBufferCompleted(long id, String content) { }
            @Override public void onPlayStarted(long id) { }
            @Override public void onPlayProgress(long id, String content, int ts, int pos) { }
            // Completion and interruption both release the latch, so a failed or cut-off session
            // still lets the test go on.
            @Override public void onPlayCompleted(long id, String reason) { done.countDown(); }
            @Override public void onPlayPaused(long id) { }
            @Override public void onPlayResumed(long id) { }
            @Override public void onPlayInterrupted(long id) { done.countDown(); }
        });
        for (int i = 0; i < 400 && !done.await(20, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void speechRecordsAreUploadedAndLeaveTheLogFile() throws Exception {
        speak("第一句。");
        speak("第二句。");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "synthesize_monitor_msynthesize.log");
        // Loops while nothing has been uploaded or the file still holds lines. At most 300 rounds
        // of a 20 ms sleep plus a looper drain run, about 6 s in all.
        for (int i = 0; i < 300 && (BackendServer.uploadedLogs().isEmpty() || new LogFile(file.getPath()).getLineCount() > 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        List<String> logs = BackendServer.uploadedLogs();
        // One upload holding a two-element msynthesize array shows that both speaks were sent
        // together, not one upload per record.
        assertEquals(1, logs.size());
        assertEquals(2, new JSONObject(logs.get(0)).getJSONArray("msynthesize").length());
        // the file of this key, emptied
        assertTrue(file.exists());
        assertEquals(0, new LogFile(file.getPath()).getLineCount());
    }
}
