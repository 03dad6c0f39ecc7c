/*
 * Plays audio from a URL through ExoPlayer's SimpleExoPlayer behind the same IAudioPlayer
 * interface. The first play builds the player and attaches an event listener that turns
 * ExoPlayer's playback states into PlayState values. Each play then prepares a new extractor media
 * source with playWhenReady set. Pause and resume only flip playWhenReady, and the resulting
 * PAUSED or PLAYING state arrives through that listener. A 500 ms timer reports progress, and stop
 * and release tear the timer and player down.
 */
package com.iflytek.lab.player.impl;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.iflytek.lab.player.IAudioPlayer;
import com.iflytek.lab.player.OnPlayerEventListener;
import com.iflytek.lab.player.PlayState;
import com.iflytek.lab.player.PlayerErrorCode;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 基于ExoPlayer的播放器
 */
public class ExoAudioPlayer implements IAudioPlayer {

    private static final String TAG = "ExoAudioPlayer";

    private Context context;
    private String audioUrl;
    private SimpleExoPlayer mediaPlayer;
    private OnPlayerEventListener playerEventListener;
    private Timer timer;
    /**
     * Gated by isPlaying, so progress is posted only while playback is wanted and the player is
     * buffering or ready. Long times are cast to int, and errors are logged so the Timer thread
     * keeps running.
     */
    private TimerTask timeTask = new TimerTask() {

        @Override
        public void run() {
            try {
                if (isPlaying()) {
                    int duration = (int) mediaPlayer.getDuration(); // 总时长
                    int currentTime = (int) mediaPlayer.getCurrentPosition();// 当前时长
                    if (playerEventListener != null) {
                        playerEventListener.onPlayerProgress(id, duration, currentTime);
                    }
                }
            } catch (Exception e) {
                Logging.e(TAG, "TimerTask error", e);
            }
        }
    };

    /**
     * Same scale as the MediaPlayer version: the rate is speed / 50, so 50 gives 1.0.
     */
    private int speed = 50;
    private int playState = PlayState.STATE_UNINIT;
    private int id; // mark which instance

    public ExoAudioPlayer(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    @Override
    public void setPlayerEventListener(OnPlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }

    /**
     * Blank URLs are ignored. The player and its listener are built once and reused for later URLs
     * until release clears them.
     */
    @Override
    public void play(String audioUrl) {
        if (StringUtils.isBlank(audioUrl)) {
            return;
        }
        this.audioUrl = audioUrl;
        if (mediaPlayer == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            mediaPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            mediaPlayer.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                // IDLE maps to UNINIT, BUFFERING to PREPARE, ENDED to PLAY_COMPLETE, and READY to
                // PLAYING or PAUSED depending on playWhenReady. This is the only place pause and
                // resume change the reported state.
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (playbackState == ExoPlayer.STATE_IDLE) {
                        setPlayState(PlayState.STATE_UNINIT);
                    } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                        setPlayState(PlayState.STATE_PREPARE);
                    } else if (playbackState == ExoPlayer.STATE_ENDED) {
                        setPlayState(PlayState.STATE_PLAY_COMPLETE);
                    } else {
                        if (playWhenReady) {
                            setPlayState(PlayState.STATE_PLAYING);
                        } else {
                            setPlayState(PlayState.STATE_PAUSED);
                        }
                    }
                }

                // The ExoPlaybackException is wrapped with the URL and reported as COMMON; no
                // state is set here.
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    if (playerEventListener != null) {
                        Exception e = new RuntimeException("ExoPlayer播放出错, url: " + audioUrl, error);
                        playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_COMMON, e);
                    }
                }

                @Override
                public void onPositionDiscontinuity() {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }
            });

        }
        play();
    }

    /**
     * PREPARE is set at once, and playWhenReady is set before prepare so playback starts as soon
     * as the source is ready. setSpeed is called again so a stored speed carries over to each new
     * source.
     */
    private void play() {
        setPlayState(PlayState.STATE_PREPARE);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "demo"));
        DefaultExtractorsFactory extractor = new DefaultExtractorsFactory();
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(audioUrl), dataSourceFactory, extractor, null, null);
        mediaPlayer.setPlayWhenReady(true);
        mediaPlayer.prepare(mediaSource);
        setSpeed(speed);

        // The timer is created once and reused; stop cancels it and clears it. A later play after
        // stop creates a new timer with a fresh task that delegates to timeTask.
        if (null == timer) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeTask.run();
                }
            }, 0, 500);// 0秒之后执行TimerTask,每隔500毫秒执行一次
        }
    }

    /**
     * Only clears playWhenReady; PAUSED is reported later through onPlayerStateChanged.
     */
    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * ExoPlayer gives a negative duration while it is unknown, so this returns 0 in that case.
     */
    @Override
    public int getDuration() {
        try {
            if (mediaPlayer != null) {
                long duration = mediaPlayer.getDuration();
                return duration < 0 ? 0 : (int) duration;
            }
        } catch (Exception e) {
            if (playerEventListener != null) {
                e = new Exception("AudioPlayer: getDuration出错: url: " + audioUrl, e);
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_LOW, e);
            }
        }
        return 0;
    }

    /**
     * The long position is cast to int, and 0 is returned when there is no player or the call
     * fails.
     */
    @Override
    public int getPosition() {
        try {
            if (mediaPlayer != null) {
                return (int) mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            if (playerEventListener != null) {
                e = new Exception("AudioPlayer: getPosition出错: url: " + audioUrl, e);
                playerEventListener.onPlayerError(id, PlayerErrorCode.PLAY_ERROR_EXCEPTION_LOW, e);
            }
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Unlike the MediaPlayer version, this seeks at once instead of storing an offset, and does
     * nothing without a player.
     */
    @Override
    public void setSeekTime(int start) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(start);
        }
    }

    /**
     * The new rate keeps the current pitch, or uses pitch 1 when no parameters exist. The speed is
     * stored even without a player, so the next play applies it. For example, 100 gives 2.0.
     */
    @Override
    public boolean setSpeed(int speed) {
        boolean result;
        this.speed = speed;
        if (mediaPlayer == null) {
            result = false;
        } else {
            PlaybackParameters parameter = mediaPlayer.getPlaybackParameters();
            float rate = 1f * speed / 50;
            if (parameter == null) {
                parameter = new PlaybackParameters(rate, 1);
            } else {
                parameter = new PlaybackParameters(rate, parameter.pitch);
            }
            mediaPlayer.setPlaybackParameters(parameter);
            result = true;
        }
        return result;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * The state becomes STOPPED even when there is no player. Clearing the timer lets the next
     * play start a new one.
     */
    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setPlayState(PlayState.STATE_STOPPED);
    }

    /**
     * stop runs first so the timer ends before the player is released. The listener can see
     * STOPPED and then UNINIT.
     */
    @Override
    public void release() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setPlayState(PlayState.STATE_UNINIT);
    }

    /**
     * Buffering counts as playing when playWhenReady is set, so a stalled stream the user has not
     * paused still reports true.
     */
    @Override
    public boolean isPlaying() {
        boolean result = false;
        if (mediaPlayer != null) {
            int state = mediaPlayer.getPlaybackState();
            boolean playWhenReady = mediaPlayer.getPlayWhenReady();
            boolean activeState = NumberUtils.isIn(state, ExoPlayer.STATE_BUFFERING, ExoPlayer.STATE_READY);
            if (playWhenReady && activeState) {
                return true;
            }
        }
        return result;
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    @Override
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume);
        }
    }

    @Override
    public float getVolume() {
        return 0;
    }

    /**
     * Notifies only on a real change, sending the old and new values along with the instance id.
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
}
