/*
 * Speaks text through an inner DripTtsPlayer and plays background audio alongside it through a
 * BackgroundAudioPlayer. It registers itself as the inner player's event listener and callback,
 * forwards player events to an outer listener, and starts, reuses or tears down the background
 * player around those events and around play, pause, resume and stop. releaseBackAudio is the
 * single teardown path, and a new background player always receives the stored volume. setSpeed
 * and getSpeed work on the background volume, not on speech speed.
 */
package com.alnedex.hmreader.app.player;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.player.OnPlayerEventListener;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.backaudio.local.BackAudioPreference;

/**
 * 带背景音的播放器 <br>要播放背景音，可以调用<code>setSource()</code> <br>最后要释放，调用<code>release()</code>
 */
public class TtsWithBackAudioPlayer implements OnPlayerEventListener, PlayerCallback, TtsPlayer {

    /**
     * 背景音
     */
    private BackgroundAudioPlayer backAudioPlayer;
    /**
     * 合成的声音
     */
    private TtsPlayer ttsPlayer;

    /**
     * Kept across background player rebuilds so that each new instance starts at the same volume.
     */
    private float backAudioVolume;

    private boolean backAudioEnabled;

    /**
     * 播放器停止
     */
    private volatile boolean stopped;

    private OnPlayerEventListener listener;

    // 背景音路径
    private String backAudioPath;
    /**
     * Allows one automatic resume after an error. It is re-armed when a state change reports 4.
     */
    private boolean networkRetryAllowed;
    private int playMode;

    public TtsWithBackAudioPlayer(Context context, PlayConfig config, int playMode, String backAudioPath) {
        this.backAudioVolume = loadBackAudioVolume();
        backAudioEnabled = true;
        stopped = false;
        networkRetryAllowed = true;
        ttsPlayer = new DripTtsPlayer(context, config, playMode);
        // The inner player reports to this object, so every event passes through the
        // background-audio logic before reaching the outer listener.
        ttsPlayer.setEventListener(this);
        this.playMode = playMode;
        ttsPlayer.setCallback(this);
        this.backAudioPath = backAudioPath;
        // An empty path disables background audio, and backAudioPlayer then stays null.
        if(StringUtils.isEmpty(backAudioPath)) {
            backAudioEnabled = false;
        }
        if(backAudioEnabled) {
            backAudioPlayer = new BackgroundAudioPlayer();
        }
    }

    @Override
    public int getMode() {
        return ttsPlayer.getMode();
    }

    @Override
    public void setCallback(PlayerCallback callback) {
        //这里什么都不做
    }

    @Override
    public boolean isPlaying() {
        return ttsPlayer == null ? false : ttsPlayer.isPlaying();
    }

    @Override
    public void stop() {
        if (ttsPlayer != null) {
            ttsPlayer.stop();
        }
        if (this.backAudioPlayer != null) {
            this.backAudioPlayer.stop();
        }
    }

    @Override
    public void pausePlayer() {
        // Stops only the speech; the background player keeps its state.
        if (ttsPlayer != null) {
            ttsPlayer.stop();
        }
    }

    @Override
    public void release() {
        //停止所有播放对象
        if (this.ttsPlayer != null) {
            this.ttsPlayer.release();
            // After release, ttsPlayer is null, so play, pause, resume, setConfig, getConfig,
            // getPosition, getMode and setSource must not be called again.
            this.ttsPlayer = null;
        }
        releaseBackAudio();
    }

    @Override
    public void setEventListener(OnPlayerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setConfig(PlayConfig config) {
        this.ttsPlayer.setConfig(config);
    }

    @Override
    public void play(String id, int offset, boolean setNewText) {
        // The existing background player is reused only when its state is 3 or 4 and it already
        // has the same URL. Otherwise it is rebuilt and started before the speech begins.
        if(backAudioEnabled && StringUtils.isNotBlank(backAudioPath)) {
            boolean needUpdate = true;
            if(backAudioPlayer != null) {
                int state = backAudioPlayer.getState();
                if((state == 4
                        || state == 3)
                        && TextUtils.equals(backAudioPath, backAudioPlayer.getUrl())) {
                    needUpdate = false;
                }
            }
            if(needUpdate) {
                releaseBackAudio();
                backAudioPlayer = new BackgroundAudioPlayer();
                backAudioPlayer.setVolume(backAudioVolume);
                backAudioPlayer.play(backAudioPath);
            }
        } else {
            // Background audio that is disabled or has no path is torn down, so only speech plays.
            releaseBackAudio();
        }
        // Runs in every branch; the first argument is passed to the inner player as its text.
        ttsPlayer.play(id, offset, setNewText);
    }

    @Override
    public void pause() {
        ttsPlayer.pause();
        if (backAudioPlayer != null) {
            backAudioPlayer.pause();
        }
    }

    @Override
    public void resume() {
        ttsPlayer.resume();
        if (backAudioPlayer != null) {
            backAudioPlayer.resume();
        }
    }

    @Override
    public PlayConfig getConfig() {
        return ttsPlayer.getConfig();
    }

    @Override
    public int getPosition() {
        return ttsPlayer.getPosition();
    }

    @Override
    public void setSpeed(float volume) {
        // Despite the name, this sets the background volume and applies it to the live player, if
        // there is one.
        this.backAudioVolume = volume;
        if (backAudioPlayer != null) {
            backAudioPlayer.setVolume(volume);
        }
    }

    @Override
    public float getSpeed() {
        return backAudioVolume;
    }

    @Override
    public void disableBackAudio() {
        this.backAudioEnabled = false;
        releaseBackAudio();
    }

    @Override
    public boolean isBackAudioEnabled() {
        return backAudioEnabled;
    }

    @Override
    public void setSource(String path) {
        //设置路径
        this.backAudioPath = path;
        //重新启动背景音
        this.backAudioEnabled = true;
        // Always rebuilds the background player for the new path, even if the path is the same.
        releaseBackAudio();
        backAudioPlayer = new BackgroundAudioPlayer();
        backAudioPlayer.setVolume(backAudioVolume);
        // When the inner mode is 0, 1 or 5, the URL is only set, not played. Otherwise playback
        // starts at once.
        if (!NumberUtils.isIn(ttsPlayer.getMode(), 0, 1, 5)) {
            if (backAudioPlayer != null) {
                backAudioPlayer.play(path);
            }
        } else {
            if (backAudioPlayer != null) {
                backAudioPlayer.setUrl(path);
            }
        }
    }

    @Override
    public String getBackAudioPath() {
        return backAudioPath;
    }

    @Override
    public String getSourceText() {
        return ttsPlayer == null ? null : ttsPlayer.getSourceText();
    }

    @Override
    public String getSourceId() {
        return ttsPlayer == null ? null : ttsPlayer.getSourceId();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPlayInfo(String id, String content) {
    }

    /**
     * 取自定义音量 <br>如果没有则取默认配置 <br>如果都没有，取默认值0.2
     *
     * @return 背景音音量
     */
    private float loadBackAudioVolume() {
        String customVol = BackAudioPreference.getInstance().getString("key_back_audio_custom_vol");
        String defaultVol = BackAudioPreference.getInstance().getString("key_back_audio_def_vol");
        Logging.d("TTSWithBackAudioPlayer", "customVol=" + customVol + "; defaultVol=" + defaultVol);
        // A custom volume takes priority over the default one. An empty custom value falls back to
        // the default, and 0.2 is the fallback passed to parseFloat for both.
        if (!StringUtils.isEmpty(customVol)) {
            return NumberUtils.parseFloat(customVol, 0.2f);
        }
        return NumberUtils.parseFloat(defaultVol, 0.2f);
    }

    ///////////////////////////////////////////Player Event////////////////////////////////////////////

    @Override
    public void onPlayerStateChanged(int mode,
                                     int state,
                                     int position) {

        // The third argument, position, is compared as a state code. Code 2 tears the background
        // down. Code 4 starts the background only if it is enabled, has a path and is not already
        // running.
        if (position == 2) {
            releaseBackAudio();
        } else if (position == 4) {
            if (backAudioEnabled && StringUtils.isNotBlank(backAudioPath)
                    && backAudioPlayer == null) {
                backAudioPlayer = new BackgroundAudioPlayer();
                backAudioPlayer.setVolume(backAudioVolume);
                backAudioPlayer.play(backAudioPath);
            }
        }

        if (null != listener) {
            listener.onPlayerStateChanged(mode, state, position);
        }
        // Re-armed only after the listener has been told, so that a fresh error after a code 4
        // state can resume once more.
        if (position == 4) {
            networkRetryAllowed = true;
        }
    }

    @Override
    public void onPlayerError(int mode, int error,
                              Throwable throwable) {
        // Any speech error silences the background first. If retry is allowed, a later code 4
        // state restarts the background.
        releaseBackAudio();
        if (null != listener) {
            listener.onPlayerError(mode, error, throwable);
        }

        // Resumes once when the device is online. The flag is cleared first, so a repeated error
        // does not loop until playback reports state 4 again.
        if(IflyHelper.isConnectNetwork(IflyApplication.getApp())
                && networkRetryAllowed) {
            networkRetryAllowed = false;
            ttsPlayer.resume();
        }
    }

    @Override
    public void onPlayerProgress(int mode, int position,
                                 int terminal) {
        // Progress, buffer, sentence and speak-progress events are passed through unchanged.
        if (null != listener) {
            listener.onPlayerProgress(mode, position, terminal);
        }
    }

    @Override
    public void onPlayerBuffer(int mode, int position,
                               int buffer) {
        if (null != listener) {
            listener.onPlayerBuffer(mode, position, buffer);
        }
    }

    @Override
    public void onPlayerTextSentence(int mode, Range range,
                                     int hashCode, boolean isFirst) {
        if (null != listener) {
            listener.onPlayerTextSentence(mode, range, hashCode, isFirst);
        }
    }

    @Override
    public void onSpeakProgress(int startProgress) {
        if (null != listener) {
            listener.onSpeakProgress(startProgress);
        }
    }

    private void releaseBackAudio() {
        if (backAudioPlayer != null) {
            // Stops before releasing, then clears the field so the null checks elsewhere see that
            // no background player exists.
            backAudioPlayer.stop();
            backAudioPlayer.release();
            backAudioPlayer = null;
        }
    }
}
