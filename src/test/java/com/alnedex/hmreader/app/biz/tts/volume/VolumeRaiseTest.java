package com.alnedex.hmreader.app.biz.tts.volume;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * At full system volume the volume key raises the listening volume past it: 150%, then 300%,
 * and the speech audio is amplified by that ratio; the down key steps back.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeRaiseTest {

    @Test
    public void volumeKeysRaiseAndLowerTheSpeechAmplification() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 shows no volume UI; full volume is what makes the up key raise past it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        VolumeKeyHandler keys = new VolumeKeyHandler(app);
        VolumeRaiseManager raise = VolumeRaiseManager.getInstance(app);

        // Each key is consumed (true); two steps reach 300%.
        assertTrue(keys.onKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertTrue(keys.onKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, null));
        // sample 100 (little-endian) at 300% is 300 = 0x012C; 20000 is clamped below the short range
        assertArrayEquals(new byte[]{0x2C, 0x01, (byte) 0x98, 0x79},
                raise.amplify(new byte[]{100, 0, 0x20, 0x4E}));

        assertTrue(keys.onKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        // After one step down 150%: sample 100 gives 150 = 0x0096, low byte 150 and high byte 0.
        assertArrayEquals(new byte[]{(byte) 150, 0}, raise.amplify(new byte[]{100, 0}));
    }
}
