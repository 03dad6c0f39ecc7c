/*
 * Plays audio from a URL or local URI through Android's MediaPlayer behind the IAudioPlayer
 * interface, with the class itself registered as every MediaPlayer callback. A call to play
 * releases any old player, builds a new one with the data source, checks the network for http
 * links, then starts async preparation. onPrepared finishes the start: it applies a stored speed,
 * starts playback, does any pending seek, and starts a 500 ms progress timer. Every state change
 * goes through setPlayState, which tells the listener. Failures are passed to the listener as
 * errors with a severity code and are never thrown to the caller.
 */
package com.iflytek.lab.player.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.iflytek.lab.player.IAudioPlayer;
import com.iflytek.lab.player.OnPlayerEventListener;
import com.iflytek.lab.player.PlayState;
import com.iflytek.lab.player.PlayerErrorCode;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 基于MediaPlayer的播放器
 */
public class  AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, IAudioPlayer {

    private static final String PREFIX = "[Audio Player] ";
    private static final String TAG = "AudioPlayer";

    private Context context;
    private String audioUrl;
    private MediaPlayer mediaPlayer;
    private OnPlayerEventListener playerEventListener;
    private Timer timer;

    /**
     * Speed on a scale where 50 is normal, turned into a playback rate as speed / 50, so 75 gives
     * 1.5 and 25 gives 0.5.
     */
    private int speed = 50;
    /**
     * Changed only through setPlayState, so every change reaches the listener.
     */
    private int playState = PlayState.STATE_UNINIT;
    /**
     * Pending start offset in ms, used once by the next onPrepared and then cleared; setSeekTime
     * and the speed fallback fill it.
     */
    private int seekTime;
    /**
     * Passed as the first argument of each listener callback, so a shared listener can tell
     * players apart.
     */
    private int id; // mark which instance

    public AudioPlayer(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    /**
     * Registers this object for all five MediaPlayer events; init calls it just before
     * setDataSource, so each new player reports to the same handlers.
     */
    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void setPlayerEventListener(OnPlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }


    /**
     * Any failure to release the old player is swallowed, so a broken old instance cannot block
     * the new one. A setDataSource failure is rethrown with the URI for play to report.
     */
    private void init() throws Exception {
        Uri uri = Uri.parse(audioUrl);

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();// 初始化之前释放掉之前的资源
                mediaPlayer = null;
            }
        } catch (Exception e) {
            // ignore
        }

        try {
            createMediaPlayer();
            mediaPlayer.setDataSource(context, uri);
        } catch (Exception e) {
            throw new Exception("AudioPlayer: 初始化失败, url:" + uri, e);
        }
    }

    /**
     * Notifies only on a real change, so setting the current state again is silent; the listener
     * receives both old and new values.
     */
    private void setPlayState(int playState) {
        if (this.playState != playState) {
            int old = this.playState;
            this.playState = playState;
            if (playerEventListener != null) {
                playerEventListener.onPlayerStateChanged(id, old, playState);
            }
        }
    }

    /**
     * Offsets below zero or past the duration are ignored; for example, with a duration of 60000,
     * seekTo(70000) does nothing.
     */
    @Override
    public void seekTo(int msec) {
        if (mediaPlayer != null
                && msec >= 0 && msec <= mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Only stores the offset; it takes effect on the next onPrepared, not now.
     */
    @Override
    public void setSeekTime(int seekMsec) {
        this.seekTime = seekMsec;
    }

    /**
     * Only null is rejected here; a blank URL still goes to init. If init fails, prepare is
     * skipped, and both failures are reported with the HIGH code.
     */
    @Override
    public void play(String audioUrl) {
        if (audioUrl == null) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }

        this.audioUrl = audioUrl;
        try {
            init();
        } catch (Exception e) {
            if (playerEventListener != null) {
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_HIGH, e);
            }
            return;
        }

        try {
            prepare();
        } catch (Exception e) {
            if (playerEventListener != null) {
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_HIGH, e);
            }
        }
    }

    /**
     * The startsWith("http") check also matches https. When offline, a NETWORK error is reported
     * and the method returns before the state moves to PREPARE. Otherwise the result arrives later
     * in onPrepared or onError.
     */
    private void prepare() throws Exception {
        if (!StringUtils.isBlank(audioUrl)
                && audioUrl.startsWith("http")) {
            // 播放网络链接文件时，先判断是否联网
            boolean connected = IflyHelper.isConnectNetwork(context);
            if (!connected) {
                if (playerEventListener != null) {
                    Exception e = new RuntimeException("播放失败: 没有网络");
                    playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_NETWORK, e);
                }
                return;
            }
        }
        try {
            setPlayState(PlayState.STATE_PREPARE);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            throw new Exception("AudioPlayer: prepare出错: url:" + audioUrl, e);
        }
    }

    /**
     * Speed is set before start, and only when not 50. notifyEvent is false so a failure here just
     * returns false instead of resetting the player again. A pending seek runs only if it lies
     * strictly inside (0, duration): 5000 against a 3000 ms clip is skipped. It is cleared either
     * way so a later prepare does not reuse it.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            if (speed != 50) {
                setSpeed(speed, false);
            }
            mediaPlayer.start();
            if (seekTime != 0
                    && seekTime > 0
                    && seekTime < getDuration()) {
                seekTo(seekTime);
            }
            seekTime = 0;
            setPlayState(PlayState.STATE_PLAYING);
            // Only one timer runs at a time; it keeps posting progress every 500 ms until
            // stop or release cancels it.
            if (null == timer) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timeTask.run();
                    }
                }, 0, 500);
            }
        } catch (Exception e) {
            if (playerEventListener != null) {
                e = new Exception("AudioPlayer: onPrepared->start失败: url:" + audioUrl, e);
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_HIGH, e);
            }
        }
    }

    /**
     * setPlayState comes after pause, so if MediaPlayer throws, the state stays as it was and the
     * error goes to the listener.
     */
    @Override
    public void pause() {
        try {
            mediaPlayer.pause();
            setPlayState(PlayState.STATE_PAUSED);
        } catch (Exception e) {
            if (playerEventListener != null) {
                e = new Exception("AudioPlayer: pause失败, url:" + audioUrl, e);
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_HIGH, e);
            }
        }
    }

    /**
     * Like pause, the state moves to PLAYING only after start returns without an exception.
     */
    @Override
    public void resume() {
        try {
            mediaPlayer.start();
            setPlayState(PlayState.STATE_PLAYING);
        } catch (Exception e) {
            if (playerEventListener != null) {
                e = new Exception("AudioPlayer: resume失败, url:" + audioUrl, e);
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_HIGH, e);
            }
        }
    }

    /**
     * The progress timer keeps running, but timeTask posts nothing once isPlaying is false.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayState(PlayState.STATE_PLAY_COMPLETE);
    }

    /**
     * Returns 0 when there is no player or the call fails; failures here are reported with the LOW
     * code.
     */
    @Override
    public int getDuration() {
        int duration = 0;
        try {
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
            }
        } catch (Exception e) {
            if (playerEventListener != null) {
                e = new Exception("AudioPlayer: getDuration出错, url: " + audioUrl, e);
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_LOW, e);
            }
        }
        return duration;
    }

    @Override
    public int getPosition() {
        int position = 0;
        try {
            if (mediaPlayer != null) {
                position = mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            if (playerEventListener != null) {
                e = new Exception("AudioPlayer: getPosition出错: url:" + audioUrl, e);
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_LOW, e);
            }
        }
        return position;
    }

    /**
     * Does nothing without a player. If mediaPlayer.stop throws, the timer keeps running and the
     * state is left unchanged.
     */
    @Override
    public void stop() {
        try {
            if (mediaPlayer != null) {
                // The Timer itself is cancelled so its thread ends; onPrepared schedules a fresh
                // task on a new Timer when playback starts again.
                mediaPlayer.stop();
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                setPlayState(PlayState.STATE_STOPPED);
            }
        } catch (Exception e) {
            if (playerEventListener != null) {
                e = new Exception("AudioPlayer: stop出错, url:" + audioUrl, e);
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_LOW, e);
            }
        }
    }

    /**
     * The finally block drops the player reference even when release throws, so the next play
     * builds a fresh one through init. The state ends as UNINIT whatever happened.
     */
    @Override
    public void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
            if (playerEventListener != null) {
                e = new Exception("AudioPlayer: release出错, url: " + audioUrl, e);
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_LOW, e);
            }
        } finally {
            mediaPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setPlayState(PlayState.STATE_UNINIT);
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    @Override
    public void setVolume(float v) {
    }

    @Override
    public float getVolume() {
        return 0;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * If MediaPlayer throws, the answer falls back to the cached state, and PREPARE or PLAYING
     * count as playing.
     */
    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            if (mediaPlayer != null) {
                isPlaying = mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            if (playerEventListener != null) {
                e = new Exception("AudioPlayer: isPlaying出错,url:" + audioUrl, e);
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_LOW, e);
            }
            // 异常时的判断
            isPlaying = NumberUtils.isIn(playState, PlayState.STATE_PREPARE, PlayState.STATE_PLAYING);
        }
        return isPlaying;
    }

    /**
     * The speed is stored before anything else, so a value set with no player or before
     * preparation is applied later by onPrepared. PlaybackParams needs API 23; below that it
     * returns false. With no player it returns true. For example, 60 gives a rate of 1.2.
     */
    private boolean setSpeed(int speed, boolean notifyEvent) {
        boolean result = true;
        this.speed = speed;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mediaPlayer != null) {
                try {
                    PlaybackParams params = mediaPlayer.getPlaybackParams();
                    if (params == null) {
                        params = new PlaybackParams();
                    }
                    float rate = 1f * speed / 50;
                    params.setSpeed(rate);
                    mediaPlayer.setPlaybackParams(params);
                } catch (Exception e) {
                    // 设置速率失败时, 重新加载音频并从当前位置继续播放
                    if (notifyEvent) {
                        setSeekTime(mediaPlayer.getCurrentPosition());
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(audioUrl);
                            mediaPlayer.prepareAsync();
                        } catch (Exception ex) {
                            Log.d("player_debug", "出错: " + ex);
                        }
                    }
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Public calls pass notifyEvent true, so a failed rate change triggers the reload fallback.
     */
    @Override
    public boolean setSpeed(int speed) {
        return setSpeed(speed, true);
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion; the state becomes STOPPED, not COMPLETE.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setPlayState(PlayState.STATE_STOPPED);
        if (playerEventListener != null) {
            String audioUrl = "AudioPlayer: 拦截到出错: audioUrl = " + this.audioUrl + ", what" + what + ", extra = " + extra;
            Exception e = new Exception(audioUrl);
            playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_COMMON, e);
        }
        return true;
    }

    /**
     * Forwards the percentage with a fixed second argument of 1. Logging happens only when a
     * listener is set.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (playerEventListener != null) {
            playerEventListener.onPlayerBuffer(id, 1, percent);
            Logging.d(TAG, PREFIX + "buffering " + percent);
        }
    }

    /**
     * Maps buffering start to (1, 0) and buffering end to (3, 100) and ignores other info codes.
     * Returning false leaves the event marked as not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (playerEventListener != null) {
            if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                playerEventListener.onPlayerBuffer(id, 1, 0);
                Logging.d(TAG, PREFIX + "buffer start");
            } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                playerEventListener.onPlayerBuffer(id, 3, 100);
                Logging.d(TAG, PREFIX + "buffer end");
            }
        }
        return false;
    }

    /**
     * Runs on the Timer's background thread and reports only while playing. Exceptions are caught
     * and logged so an error does not end the Timer thread and stop later updates.
     */
    private TimerTask timeTask = new TimerTask() {

        @Override
        public void run() {
            try {
                if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                    int duration = mediaPlayer.getDuration();// 总时长
                    int currentTime = mediaPlayer.getCurrentPosition();// 当前时长
                    if (playerEventListener != null) {
                        playerEventListener.onPlayerProgress(id, duration, currentTime);
                    }
                }
            } catch (Exception e) {
                Logging.e(TAG, "timer error", e);
            }
        }
    };
}
