/*
 * Plays a registered stream through ExoAudioPlayer under Robolectric. ShadowMediaPlayer is given
 * media info for URL, so the tests rely on the player's playback reaching MediaPlayer, whose
 * shadow answers for that data source. The listener records every new state and every error code
 * and ignores the other callbacks. Time moves only when the main looper is idled: a plain idle
 * completes preparation or a seek, and idleFor advances the playback position by the given time.
 */
package com.iflytek.lab.player;

import android.content.Context;
import android.net.Uri;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.player.impl.ExoAudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An audio stream through ExoAudioPlayer: its play states (0 idle, 1 stopped, 2 ended,
 * 3 buffering, 4 playing, 5 paused) as the player reports them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IflyApplication.class)
public class ExoAudioPlayerTest {
    /**
     * Nothing has to listen at this address; the shadow answers by data source alone.
     */
    private static final String URL = "http://127.0.0.1:8000/audio/chapter1.mp3";

    private final List<Integer> states = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private ExoAudioPlayer player;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(URL)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        player = new ExoAudioPlayer(context, 7);
        player.setPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerStateChanged(int id, int oldState, int newState) {
                states.add(newState);
            }

            @Override
            public void onPlayerError(int id, int errorCode, Throwable e) {
                errors.add(errorCode);
            }

            @Override
            public void onPlayerProgress(int id, int duration, int progress) {
            }

            @Override
            public void onPlayerBuffer(int id, int bufferEvent, int percent) {
            }

            @Override
            public void onPlayerTextSentence(int id, Range range, int textId, boolean newParagraph) {
            }

            @Override
            public void onSpeakProgress(int position) {
            }
        });
    }

    @Test
    public void playsPausesSeeksAndStops() {
        player.play(URL);
        // play reports buffering until the looper runs the prepare callback; after that idle the
        // state is playing.
        assertEquals(3, player.getPlayState());
        shadowOf(getMainLooper()).idle();
        assertEquals(4, player.getPlayState());
        assertTrue(player.isPlaying());
        assertEquals(60000, player.getDuration());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time move the position to 2000 ms.
        assertEquals(2000, player.getPosition());

        player.pause();
        assertEquals(5, player.getPlayState());
        assertFalse(player.isPlaying());

        // A seek while paused still moves the position once the looper is idled. One second after
        // resume, the position is 30000 + 1000 = 31000.
        player.seekTo(30000);
        shadowOf(getMainLooper()).idle();
        assertEquals(30000, player.getPosition());

        player.resume();
        assertEquals(4, player.getPlayState());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(31000, player.getPosition());

        player.stop();
        // stop gives the stopped state, and release then returns the player to idle.
        assertEquals(1, player.getPlayState());
        player.release();
        assertEquals(0, player.getPlayState());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void playsAgainAfterStop() {
        player.play(URL);
        shadowOf(getMainLooper()).idle();
        player.stop();
        player.play(URL);
        shadowOf(getMainLooper()).idle();
        assertEquals(4, player.getPlayState());
        player.release();
    }

    @Test
    public void reachesTheEndOfTheStream() {
        player.play(URL);
        shadowOf(getMainLooper()).idle();
        // Idling 61 seconds runs past the 60000 ms duration, so the ended state must be both the
        // current state and the last one reported.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(2, player.getPlayState());
        assertEquals(Integer.valueOf(2), states.get(states.size() - 1));
        player.release();
    }

    @Test
    public void unreadableStreamReportsAnError() {
        String bad = "http://127.0.0.1:8000/audio/missing.mp3";
        // addException makes setting this data source throw the IOException. The player must
        // report error code 4 exactly once and must not be playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(bad)),
                new java.io.IOException("no such stream"));
        player.play(bad);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, errors.size());
        assertEquals(Integer.valueOf(4), errors.get(0));
        assertFalse(player.isPlaying());
        player.release();
    }

    @Test
    public void blankUrlIsIgnored() {
        // A whitespace-only URL must leave the player idle without a single state-change callback.
        player.play("  ");
        assertEquals(0, player.getPlayState());
        assertTrue(states.isEmpty());
    }
}
