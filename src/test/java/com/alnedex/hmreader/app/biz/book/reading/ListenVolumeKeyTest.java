package com.alnedex.hmreader.app.biz.book.reading;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.tts.volume.VolumeRaiseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;

/**
 * The volume keys of the listening page go to the volume raise. A class of its own, so a process of
 * its own: the volume raise keeps the audio manager of the app that first made it.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenVolumeKeyTest {

    @Test
    public void aVolumeKeyAtFullSystemVolumeRaisesTheSpeech() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // At the stream's maximum the system volume cannot go any higher, so the key has to go to
        // the volume raise.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        BookReadListenActivity.listenBook(RuntimeEnvironment.getApplication(), ReaderJobsTest.writeBook(), "test", null);
        BookReadListenActivity listen = ReaderJobsTest.open(ReaderJobsTest.captured());
        // Only the key down is sent; no key up follows.
        listen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The speech is now amplified by 150%.
        assertArrayEquals(new byte[]{(byte) 150, 0},
                VolumeRaiseManager.getInstance(RuntimeEnvironment.getApplication()).amplify(new byte[]{100, 0}));
    }
}
