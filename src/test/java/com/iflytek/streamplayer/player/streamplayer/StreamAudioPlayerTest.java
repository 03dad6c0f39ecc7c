/*
 * Robolectric tests that StreamAudioPlayer plays a bundled AAC resource to its end. One test plays
 * it from a local file, the other over HTTP from a server whose first answer fails. Both go
 * through playsToItsEnd, which wires prepare to play and counts the bytes of each audio item the
 * player begins. It pumps the main looper until completion or about twenty seconds, then releases
 * the player and checks completion and the PCM byte count.
 */
package com.iflytek.streamplayer.player.streamplayer;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.iflytek.drip.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertTrue;

/**
 * An AAC (ADTS) stream through the stream player: its format comes from the decoder, which turns
 * the frames into PCM for the audio track, and the player reaches its end.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamAudioPlayerTest {

    @Test
    public void playsAnAacStreamToItsEnd() throws Exception {
        // one second of a 440 Hz tone, 16000 Hz mono at 24 kbit/s
        File file = File.createTempFile("tone", ".aac");
        // Copies the resource to a file for the player. REPLACE_EXISTING is needed because
        // createTempFile has already made that file, and Files.copy would otherwise throw.
        try (InputStream in = getClass().getResourceAsStream("/com/iflytek/streamplayer/tone.aac")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        playsToItsEnd(file.getAbsolutePath());
        file.delete();
    }

    @Test
    public void playsAnAacStreamOverHttpAfterAFailedAnswer() throws Exception {
        // The whole resource is held in memory and sent as one body on each successful request.
        final byte[] tone = Files.readAllBytes(
                Paths.get(getClass().getResource("/com/iflytek/streamplayer/tone.aac").toURI()));
        final AtomicInteger requests = new AtomicInteger();
        LoopbackServer server = new LoopbackServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // the first answer is a server error, which the source retries
                boolean ok = requests.incrementAndGet() > 1;
                // A length of -1 tells the JDK server that the 503 has no body; a 200 gets the
                // exact length of the tone.
                exchange.sendResponseHeaders(ok ? 200 : 503, ok ? tone.length : -1);
                if (ok) {
                    exchange.getResponseBody().write(tone);
                }
            }
        });
        try {
            // The finally block stops the server even when playback or an assertion fails.
            playsToItsEnd(server.url("/tone.aac"));
        } finally {
            server.stop();
        }
    }

    private void playsToItsEnd(String source) throws Exception {
        final AtomicLong pcmBytes = new AtomicLong();
        final AtomicBoolean completed = new AtomicBoolean();
        // Callbacks go through a Handler on the main looper, so they run only when the loop below
        // idles that looper.
        StreamAudioPlayer player = new StreamAudioPlayer(new Handler(Looper.getMainLooper()),
                RuntimeEnvironment.getApplication());
        player.setOnPreparedListener(new StreamAudioPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(StreamAudioPlayer p) {
                // Playback starts from the prepared callback, so prepare is the test's last
                // explicit step.
                p.play();
            }
        });
        player.setOnCompletionListener(new StreamAudioPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(StreamAudioPlayer p) {
                completed.set(true);
            }
        });
        player.setPlayAudioItemListener(new IPlayAudioItemListener() {
            @Override
            public void onBeginPlayAudioItem(DataItem audioItem) {
                // Adds each item's length as it begins; the final range check reads this sum as
                // the PCM bytes played.
                pcmBytes.addAndGet(audioItem.getLength());
            }

            @Override
            public void onEndPlayAudioItem(DataItem audioItem) {
            }

            @Override
            public void onPlayAudioItemOver() {
            }
        });
        player.setDataSource(source, 3);
        // prepare must answer true; the rest of playback then proceeds on the player's own
        // schedule.
        assertTrue(player.prepare());
        // At most 1000 rounds of idling plus a 20 ms sleep, about 20 s, and ends early once
        // completion is seen.
        for (int i = 0; i < 1000 && !completed.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Released before the assertions, so the player is let go even when they fail.
        player.release();

        assertTrue(completed.get());
        // the decoder gives the mono stream as two channels: 1 s of 16-bit PCM is 64000 bytes,
        // and the encoder adds a frame or two of priming
        assertTrue("pcm bytes " + pcmBytes.get(), pcmBytes.get() >= 64000 && pcmBytes.get() < 72000);
    }
}
