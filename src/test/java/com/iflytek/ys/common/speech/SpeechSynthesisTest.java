/*
 * Exercises the speech chain under Robolectric. setUp builds an ISynthesizer through
 * SynthesizerFactory and gives it an audio processor that counts every byte it receives. Each test
 * then speaks, stops, pauses, resumes or destroys, and checks the callback order, the returned
 * codes and the processed byte total. A RecordingListener collects the callbacks and opens a latch
 * when playback completes or is interrupted. Tests wait on that latch while idling the main
 * looper, so delayed posts can run. Two tests skip the synthesizer and drive the MSC engine or
 * SpeechAudioPlayer directly.
 */
package com.iflytek.ys.common.speech;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.iflytek.ys.common.speech.entities.AbsLogInfo;
import com.iflytek.ys.common.speech.entities.AudioData;
import com.iflytek.ys.common.speech.entities.EngineType;
import com.iflytek.ys.common.speech.entities.TTSEngineConfig;
import com.iflytek.ys.common.speech.interfaces.IAudioProcessor;
import com.iflytek.ys.common.speech.interfaces.ISynthesizeListener;
import com.iflytek.ys.common.speech.interfaces.ISynthesizer;
import com.iflytek.ys.common.speech.playback.PlayStateListener;
import com.iflytek.ys.common.speech.playback.SpeechAudioPlayer;
import com.iflytek.ys.common.speech.synthesize.TtsSynthesizer;
import com.iflytek.ys.common.speech.synthesize.TtsSynthesizerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The text-to-speech chain as HMApp builds it: SynthesizerFactory, ISynthesizer, the MSC engine
 * (its stand-in session), the audio processor and the player callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesisTest {

    /**
     * The expected processor total scales with this text's GB2312 length: 18 characters at two
     * bytes each give 36 × 3200 = 115,200 bytes.
     */
    private static final String TEXT = "今天天气很好，我们一起去公园散步吧。";

    private ISynthesizer synthesizer;
    /**
     * JUnit makes a fresh test instance per test method, so the count starts at zero in every
     * test; it is atomic because the processor and the asserting test thread both touch it.
     */
    private final AtomicInteger processedBytes = new AtomicInteger();

    /** Records the callbacks of one speak, in order. */
    private static class RecordingListener implements ISynthesizeListener {
        /**
         * Written only through the synchronized add and read only through the copying events(),
         * because callbacks append while the test thread inspects the list.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * Opened by either onPlayCompleted or onPlayInterrupted, so a waiting test wakes on
         * whichever end comes first.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile String reason;
        /**
         * Stays at -1 until the first progress callback, and after that it holds the ts argument.
         */
        volatile int lastPlayPos = -1;

        private synchronized void add(String event) {
            events.add(event);
        }

        synchronized List<String> events() {
            // Returns a copy so callers can search or iterate it while callbacks keep appending.
            return new ArrayList<String>(events);
        }

        @Override public void onStart(long id) { add("start"); }
        @Override public void onBufferStarted(long id, String content) { add("bufferStarted"); }
        /**
         * Buffer progress is deliberately not recorded, so it never shows up in the asserted event
         * lists.
         */
        @Override public void onBufferProgress(long id, String content, int ts) { }
        @Override public void onBufferCompleted(long id, String content) { add("bufferCompleted"); }
        @Override public void onPlayStarted(long id) { add("playStarted"); }
        @Override public void onPlayProgress(long id, String content, int ts, int pos) {
            // Only the first progress callback is recorded, which lets tests compare positions
            // with indexOf on a single entry.
            if (!events().contains("playProgress")) {
                add("playProgress");
            }
            lastPlayPos = ts;
        }
        @Override public void onPlayCompleted(long id, String reason) {
            this.reason = reason;
            add("playCompleted");
            done.countDown();
        }
        @Override public void onPlayPaused(long id) { add("paused"); }
        @Override public void onPlayResumed(long id) { add("resumed"); }
        @Override public void onPlayInterrupted(long id) {
            add("interrupted");
            done.countDown();
        }
    }

    /**
     * The player thread posts its completion with a delay, and delays run on Robolectric's clock,
     * which moves only as the main looper is idled.
     */
    private static boolean await(CountDownLatch latch) throws InterruptedException {
        // Each round moves the clock 50 ms and then waits up to 20 ms of real time. That caps the
        // wait at 400 rounds, about 20 s of simulated time and 8 s of real waiting, before it
        // returns false.
        for (int i = 0; i < 400; i++) {
            // Advances Robolectric's clock and runs any tasks that have come due, including the
            // delayed completion post.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (latch.await(20, TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
        return false;
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        SynthesizerFactory.setLogEnable(false);
        SynthesizerFactory.init(context);
        TTSEngineConfig config = new TTSEngineConfig();
        config.setTimeout(10000);
        config.setMscAppId("test");
        synthesizer = SynthesizerFactory.createSynthesize(context, config);
        synthesizer.setAudioProcessor(new IAudioProcessor() {
            @Override
            public byte[] process(byte[] bytes) {
                // Returns the same array unchanged, so playback is unaffected and the count equals
                // exactly the bytes delivered.
                processedBytes.addAndGet(bytes.length);
                return bytes;
            }
        });
        // Called after the processor is set, so every chunk of this synthesizer's audio passes
        // through the counter.
        synthesizer.init();
    }

    @Test
    public void speaksTextThroughEngineProcessorAndPlayer() throws Exception {
        RecordingListener listener = new RecordingListener();
        long id = synthesizer.speak(TEXT, new Bundle(), listener);

        // Accepted text yields a positive id, compared with the -1 returned for empty text below.
        assertTrue(id > 0);
        assertTrue(await(listener.done));
        // "000000" is the reason on a normal finish; the same code is returned when stop, pause or
        // resume succeeds.
        assertEquals("000000", listener.reason);
        List<String> events = listener.events();
        assertTrue(events.toString(), events.indexOf("start") >= 0);
        // If no progress were ever recorded, indexOf would return -1, so this also fails when
        // playback reports no progress.
        assertTrue(events.toString(), events.indexOf("playStarted") < events.indexOf("playProgress"));
        assertEquals(events.toString(), "playCompleted", events.get(events.size() - 1));
        // every chunk of audio went through the processor: 0.1 s of 16 kHz PCM per GB2312 byte
        assertEquals(TEXT.getBytes("GB2312").length * 3200, processedBytes.get());
        assertFalse(synthesizer.isSpeaking(id));
    }

    @Test
    public void emptyTextEndsAtOnce() {
        RecordingListener listener = new RecordingListener();
        long id = synthesizer.speak("", new Bundle(), listener);

        // Empty text is refused at once: the id is -1 and the listener already holds 800015
        // without any looper idling, and the processor saw no bytes.
        assertEquals(-1, id);
        assertEquals("800015", listener.reason);
        assertEquals(0, processedBytes.get());
    }

    @Test
    public void stoppedSessionIsInterruptedAndNextSpeakRuns() throws Exception {
        RecordingListener first = new RecordingListener();
        long id = synthesizer.speak(TEXT, new Bundle(), first);
        // Polls for up to 200 rounds until playback has begun, so the stop lands mid-play; the
        // loop itself never fails if playback does not start.
        for (int i = 0; i < 200 && !first.events().contains("playStarted"); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        // The latch below opens through onPlayInterrupted, not onPlayCompleted.
        assertEquals("000000", synthesizer.stopSpeak(id));
        assertTrue(await(first.done));
        assertTrue(first.events().contains("interrupted"));
        assertFalse(synthesizer.isSpeaking(id));
        // stopping again has no session to stop
        assertEquals("800007", synthesizer.stopSpeak(id));

        RecordingListener second = new RecordingListener();
        synthesizer.speak("再来一句。", new Bundle(), second);
        assertTrue(await(second.done));
        assertEquals("000000", second.reason);
        // The interrupted session never reports completion, even after the next session has run to
        // its end.
        assertFalse(first.events().contains("playCompleted"));
    }

    @Test
    public void stopWithAnEarlierIdLeavesTheRunningSessionToComplete() throws Exception {
        RecordingListener first = new RecordingListener();
        long oldId = synthesizer.speak("再来一句。", new Bundle(), first);
        assertTrue(await(first.done));

        RecordingListener second = new RecordingListener();
        synthesizer.speak(TEXT, new Bundle(), second);
        // Stopping with the id of a finished, earlier session returns 800014, and the newer
        // session keeps playing to a normal finish.
        assertEquals("800014", synthesizer.stopSpeak(oldId));
        assertTrue(await(second.done));
        assertEquals("000000", second.reason);
    }

    @Test
    public void pauseAndResumeFollowTheSession() throws Exception {
        RecordingListener listener = new RecordingListener();
        long id = synthesizer.speak(TEXT, new Bundle(), listener);
        for (int i = 0; i < 200 && !listener.events().contains("playStarted"); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // nothing to resume while playing
        assertEquals("800007", synthesizer.resumeSpeak(id));

        assertEquals("000000", synthesizer.pauseSpeak(id));
        // This loop only sleeps and never idles the looper, so the paused callback must arrive
        // without any delayed post.
        for (int i = 0; i < 200 && !listener.events().contains("paused"); i++) {
            Thread.sleep(20);
        }
        assertTrue(listener.events().contains("paused"));
        assertEquals("000000", synthesizer.resumeSpeak(id));

        assertTrue(await(listener.done));
        assertEquals("000000", listener.reason);
        List<String> events = listener.events();
        assertTrue(events.toString(), events.indexOf("paused") < events.indexOf("resumed"));
        // Pausing loses no audio: the processor total matches that of an uninterrupted run.
        assertEquals(TEXT.getBytes("GB2312").length * 3200, processedBytes.get());
    }

    @Test
    public void engineRefusingTheTextEndsTheUtterance() throws Exception {
        // Gets the engine straight from TtsSynthesizerFactory, configured only with a default
        // TTSEngineConfig.
        TtsSynthesizerFactory.initSynthesizer(RuntimeEnvironment.getApplication(), EngineType.MSC,
                new TTSEngineConfig());
        TtsSynthesizer engine = TtsSynthesizerFactory.getSynthesizer(EngineType.MSC);
        final CountDownLatch ended = new CountDownLatch(1);
        final AtomicReference<String> code = new AtomicReference<String>();
        engine.setListener(new TtsSynthesizer.SynthesizerListener() {
            @Override public void onAudio(String id, AudioData data, boolean end) { }
            @Override public void onBegin() { }
            @Override public void onEnd(String id, String errorCode) {
                code.set(errorCode);
                ended.countDown();
            }
            @Override public void onError(EngineType type, String errorCode) { }
            @Override public void onLog(AbsLogInfo logInfo) { }
        });
        // without session parameters the MSC engine refuses the text
        engine.speak("1", TEXT, null);

        // A plain real-time wait with no looper idling, because onEnd arrives here without the
        // main looper.
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertEquals("800015", code.get());
        assertFalse(engine.isSpeaking());
    }

    @Test
    public void destroyedSynthesizerStartsAfreshOnTheNextSpeak() throws Exception {
        RecordingListener first = new RecordingListener();
        synthesizer.speak("再来一句。", new Bundle(), first);
        assertTrue(await(first.done));
        // Fetched before destroy so the same engine instance can be checked afterwards.
        TtsSynthesizer engine = TtsSynthesizerFactory.getSynthesizer(EngineType.MSC);
        synthesizer.destroy();
        // Destroy completes its teardown after returning, so this polls up to about 2 s until the
        // engine reports it is no longer initialized.
        for (int i = 0; i < 100 && engine.isInitialized(); i++) {
            Thread.sleep(20);
        }
        assertFalse(engine.isInitialized());

        RecordingListener second = new RecordingListener();
        synthesizer.speak("再来一句。", new Bundle(), second);
        assertTrue(await(second.done));
        assertEquals("000000", second.reason);
        // The next speak re-initialises that same engine instance instead of failing.
        assertTrue(engine.isInitialized());
    }

    @Test
    public void stopWithinTheCompletionDelayReportsTheInterrupt() throws Exception {
        final RecordingListener listener = new RecordingListener();
        // Drives the player alone, with its callbacks forwarded to a RecordingListener under id 0.
        SpeechAudioPlayer player = new SpeechAudioPlayer(RuntimeEnvironment.getApplication());
        player.setPlayStateListener(new PlayStateListener() {
            @Override public void onPlayBegin() { listener.onPlayStarted(0); }
            @Override public void onPlayProgress(int index, int endPos) { }
            @Override public void onPlayCompleted(String reason) { listener.onPlayCompleted(0, reason); }
            @Override public void onPlayPaused() { }
            @Override public void onPlayResumed() { }
            @Override public void onPlayInterrupted() { listener.onPlayInterrupted(0); }
        });
        player.start();
        player.beginTextSession("再来一句。");
        AudioData data = new AudioData();
        data.setText("再来一句。");
        // A single chunk of 3200 zero bytes, which is 0.1 s at the rate stated in the first test.
        data.setAudio(new byte[3200]);
        player.appendAudioData(data);
        player.endTextSession("再来一句。");
        // Waits up to 2000 × 10 ms for the first callback and for the player to stop on its own.
        for (int i = 0; i < 2000 && (listener.events().isEmpty() || player.isStarted()); i++) {
            Thread.sleep(10);
        }
        // played to the end on its own; Robolectric's clock stands still until the main looper is
        // idled, so the completion stays due while the player thread finishes posting it
        assertFalse(player.isStarted());
        // Real sleep does not move Robolectric's clock, so the completion post stays pending while
        // the player is stopped.
        Thread.sleep(200);
        player.stop();

        // The result is not asserted here; the exact event list below already shows whether the
        // interrupt arrived.
        await(listener.done);
        // Exactly two events are expected: the stop during the completion delay is reported as an
        // interruption, and no completion follows.
        assertEquals(Arrays.asList("playStarted", "interrupted"), listener.events());
    }
}
