package com.alnedex.hmreader.app.player;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.storage.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Online background music: the MP3 that the server serves is streamed, decoded and written to the
 * audio track as PCM, and kept as the local file that later plays take.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class BackgroundAudioPlayerTest {

    @Test
    public void onlineMusicStreamsAsPcmAndIsKept() throws Exception {
        final AtomicLong pcmBytes = new AtomicLong();
        // The listener is added before play so no write is missed. It counts bytes from every
        // AudioTrack.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] audioData, AudioFormat format) {
                pcmBytes.addAndGet(audioData.length);
            }
        });
        // one second of a tone, 16000 Hz mono at 24 kbit/s
        String url = BackendServer.start() + "files/backaudio/1.mp3";
        // The kept path is derived from the url alone, so it is known before playing.
        File kept = new File(FileManager.getBackAudioPath(url));
        BackgroundAudioPlayer player = new BackgroundAudioPlayer();
        player.setVolume(0.5f);
        player.play(url);
        // This waits for at least 32000 PCM bytes and the kept file, at most 1000 rounds of 20 ms
        // (about 20 s).
        for (int i = 0; i < 1000 && (pcmBytes.get() < 32000 || !kept.exists()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The player is stopped and released before the checks, so the asserts don't race further
        // writes.
        player.stop();
        player.release();

        assertTrue(kept.exists());
        // 1 s of 16-bit mono PCM is 32000 bytes; the encoder adds a few frames of delay and padding
        assertTrue("pcm bytes " + pcmBytes.get(), pcmBytes.get() >= 32000 && pcmBytes.get() < 36000);
        // The kept file matches the served file in length, so the download was not cut short.
        assertEquals(new File("stubs/backend/data/backaudio/1.mp3").length(), kept.length());
    }
}
