package com.iflytek.streamplayer.player.streamplayer;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A streamed MP3 through the stream player: the data source reports the format, the MP3 decoder
 * turns the frames into PCM for the audio track, and the player reaches its end.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamAudioPlayerTest {

    @Test
    public void playsAnMp3StreamToItsEnd() throws Exception {
        // two seconds of a 440 Hz tone, 16000 Hz mono at 24 kbit/s
        File file = File.createTempFile("tone", ".mp3");
        try (InputStream in = getClass().getResourceAsStream("/com/iflytek/streamplayer/tone.mp3")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        final AtomicLong pcmBytes = new AtomicLong();
        final AtomicBoolean completed = new AtomicBoolean();
        final AtomicInteger errors = new AtomicInteger();
        StreamAudioPlayer player = new StreamAudioPlayer(new Handler(Looper.getMainLooper()),
                RuntimeEnvironment.getApplication());
        player.setOnPreparedListener(new StreamAudioPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(StreamAudioPlayer p) {
                p.play();
            }
        });
        player.setOnCompletionListener(new StreamAudioPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(StreamAudioPlayer p) {
                completed.set(true);
            }
        });
        player.setOnErrorListener(new StreamAudioPlayer.OnErrorListener() {
            @Override
            public void onError(StreamAudioPlayer p, int what, int extra) {
                errors.incrementAndGet();
            }
        });
        player.setPlayAudioItemListener(new IPlayAudioItemListener() {
            @Override
            public void onBeginPlayAudioItem(DataItem audioItem) {
                pcmBytes.addAndGet(audioItem.getLength());
            }

            @Override
            public void onEndPlayAudioItem(DataItem audioItem) {
            }

            @Override
            public void onPlayAudioItemOver() {
            }
        });
        player.setDataSource(file.getAbsolutePath());
        assertTrue(player.prepare());
        for (int i = 0; i < 1000 && !completed.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        player.release();
        file.delete();

        assertTrue(completed.get());
        assertEquals(0, errors.get());
        // 2 s of 16-bit mono PCM is 64000 bytes; the encoder adds a few frames of delay and padding
        assertTrue("pcm bytes " + pcmBytes.get(), pcmBytes.get() >= 64000 && pcmBytes.get() < 70000);
        assertTrue("progress " + player.getCurTime(), player.getCurTime() > 1900 && player.getCurTime() < 2200);
    }
}
