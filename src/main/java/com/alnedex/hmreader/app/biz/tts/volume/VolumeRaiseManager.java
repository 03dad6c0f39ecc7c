/*
 * Keeps a process-wide software gain ratio (1.0, 1.5 or 3.0) on top of the music stream's system
 * volume so TTS output can go past the device maximum. Volume-up first raises the system volume;
 * once it is at max, further presses step the ratio 1.0 to 1.5 to 3.0 without changing it, and
 * volume-down steps the ratio back before lowering the system volume. The ratio is persisted after
 * each change and restored at construction or reload, and amplify applies it to 16-bit
 * little-endian PCM in place.
 */
package com.alnedex.hmreader.app.biz.tts.volume;

import android.content.Context;
import android.media.AudioManager;

import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.ys.core.util.log.Logging;

public class VolumeRaiseManager {

    private static VolumeRaiseManager instance;
    public static float normalRatio = 1.0F;
    public static float mediumRatio = 1.5F;
    public static float maxRatio = 3.0F;

    /**
     * Starts at normal so the first loadRatio will consult a legacy stored volume.
     */
    private float ratio = normalRatio;

    private final AudioManager audioManager;

    private int maxVolume;

    /**
     * The stream maximum is read once here; the application context keeps the singleton from
     * holding an activity.
     */
    private VolumeRaiseManager(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        loadRatio();
    }

    /**
     * A stored boost is kept only while the system volume is at max, matching how the keys build
     * it; otherwise it resets to 1.0. Example: stored 3.0 but volume now 10 of 15 gives 1.0. The
     * result is always saved back.
     */
    private void loadRatio() {
        // The legacy ratio is used only as the default when no ratio has been stored yet.
        if(normalRatio == this.ratio && VolumeProgressLoader.hasStoredVolume()){
            this.ratio = VolumeProgressLoader.loadVolumeRatio(maxVolume);
            Logging.d("VolumeRaiseManager", "loadRatio()| load ratio from progress, ratio= " + ratio);
        }
        float storedRatio = PreferenceUtils.getInstance().getFloat("settings_current_ratio", this.ratio);
        int realVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Logging.d("VolumeRaiseManager", "loadRatio()| storedRatio= " + storedRatio + " realVolume= " + realVolume);
        if (realVolume == maxVolume) {
            ratio = storedRatio;
        } else {
            ratio = 1.0F;
        }
        saveRatio();
    }

    /**
     * Lazy singleton; only the context from the first call is used.
     */
    public static final VolumeRaiseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VolumeRaiseManager.class) {
                if (instance == null) {
                    instance = new VolumeRaiseManager(context);
                }
            }
        }
        return instance;
    }

    public void reload() {
        loadRatio();
    }

    public int handleKeyDown() {
        int keyType = 0;//默认普通音量

        Logging.d("VolumeRaiseManager", "handleKeyDown()| mMaxVolume= " + maxVolume + " mRatio= " + ratio);
        if (ratio == maxRatio) {//内部最大音量，改为中音量
            ratio = mediumRatio;
            // Direction 0 keeps the level, but the flags still show the volume UI and play the
            // feedback sound.
            adjustSystemVolume(0);//维持不变

            saveRatio();
            keyType = 2;

        } else if (ratio == mediumRatio) {//内部中音量，改为普通音量
            ratio = normalRatio;
            adjustSystemVolume(0);//维持不变

            saveRatio();
            keyType = 1;

        } else {//内部普通音量
            adjustSystemVolume(AudioManager.ADJUST_LOWER);
        }

        return keyType;
    }

    /**
     * Ratio checks come first, so while boosted a press only moves the ratio; the system volume is
     * checked only at ratio 1.0.
     */
    public int handleKeyUp() {
        int keyType = 3;//默认最大音量

        Logging.d("VolumeRaiseManager", "handleKeyUp()| mMaxVolume= " + maxVolume + " mRatio= " + ratio);
        // Read before any adjustment, for the already-at-max branch.
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (ratio == maxRatio) {//内部最大音量，维持不变
            adjustSystemVolume(0);

            keyType = -1;

        } else if (ratio == mediumRatio) {//内部中音量，改为最大音量
            ratio = maxRatio;
            adjustSystemVolume(0);

            saveRatio();

        } else if (curVolume == maxVolume){//外部最大音量，改为中音量
            ratio = mediumRatio;
            adjustSystemVolume(0);

            saveRatio();
            keyType = 2;

        }else {//外部非最大音量
            adjustSystemVolume(AudioManager.ADJUST_RAISE);
            // Re-read after raising to tell whether this press reached max (1) or not (0).
            int curVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(curVolume2 == maxVolume){//已达到最大音量
                keyType = 1;
            }else {
                keyType = 0;
            }
        }

        return keyType;
    }

    private void saveRatio() {
        PreferenceUtils.getInstance().putFloat("settings_current_ratio", ratio);
    }

    public byte[] amplify(byte[] audioData) {
        return pcmAmplify(audioData, ratio);
    }

    /**
     * Null or ratio 1.0 returns the input untouched; otherwise the array is changed in place, a
     * trailing odd byte is skipped, and each result is clamped to a fixed range. Example at 1.5:
     * bytes 0x00,0x10 are 4096, scaled to 6144, written as 0x00,0x18.
     */
    private static byte[] pcmAmplify(byte[] audioData, float ratio) {
        if (audioData == null || ratio == 1.0) {
            return audioData;
        }
        for (int i = 0; i < audioData.length / 2; i++) {
            double value = sampleToDB(audioData[2 * i], audioData[2 * i + 1]);
            value *= ratio;
            if (value > 31128.649999999998) {
                value = 31128.649999999998;
            } else if (value < -31129.6) {
                value = -31129.6;
            }
            short sValue = (short) value;
            audioData[2 * i] = (byte) (sValue & 0xFF);
            // Arithmetic shift of the short, then masking, gives the high byte.
            audioData[2 * i + 1] = (byte) (sValue >> 8 & 0xFF);
        }
        return audioData;
    }

    /**
     * Joins low and high bytes; the short cast takes the sign from the high byte, e.g. 0xFF,0xFF
     * gives -1.
     */
    private static short sampleToDB(byte low, byte high) {
        return (short) (low & 0xFF | (high & 0xFF) << 8);
    }

    private void adjustSystemVolume(int direaction) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direaction, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
    }
}
