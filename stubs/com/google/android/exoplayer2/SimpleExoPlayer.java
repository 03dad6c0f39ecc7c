// Stand-in for the ExoPlayer r2.4 API (the served ExoPlayer versions lack it): only the members
// that com.iflytek.lab.player.impl.ExoAudioPlayer calls: the
// player runs on android.media.MediaPlayer and reports its states to the listeners as ExoPlayer
// does (idle, buffering, ready, ended; playWhenReady decides whether a ready player plays).
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private PlaybackParameters playbackParameters;
    private float volume = 1f;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        releasePlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                prepared = true;
                applyParameters();
                player.setVolume(volume, volume);
                if (playWhenReady) {
                    player.start();
                }
                setState(STATE_READY);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) setState(STATE_ENDED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != mediaPlayer) return true;
                prepared = false;
                setState(STATE_IDLE);
                ExoPlaybackException error = new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null);
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
                return true;
            }
        });
        try {
            // Only an ExtractorMediaSource is accepted here, because the cast takes its uri for
            // MediaPlayer; ExoPlayer itself takes any MediaSource.
            player.setDataSource(context, ((ExtractorMediaSource) mediaSource).getUri());
            setState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (Exception e) {
            setState(STATE_IDLE);
            ExoPlaybackException error = new ExoPlaybackException("source error", e);
            for (EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getDuration() {
        // Gives 0 while unprepared, unlike ExoPlayer, which gives C.TIME_UNSET for an unknown
        // duration.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(long positionMs) {
        // Before preparation a seek is dropped in this stub, unlike ExoPlayer, which keeps the
        // position for when playback starts.
        if (!prepared) return;
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == STATE_ENDED) {
            setState(STATE_READY);
            if (playWhenReady) mediaPlayer.start();
        }
    }

    public PlaybackParameters getPlaybackParameters() {
        // Null until set in this stub, unlike ExoPlayer, which starts at the default speed and
        // pitch of 1.
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        playbackParameters = parameters;
        applyParameters();
        for (EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(parameters);
        }
    }

    private void applyParameters() {
        if (!prepared || playbackParameters == null) return;
        boolean wasPlaying = mediaPlayer.isPlaying();
        mediaPlayer.setPlaybackParams(new PlaybackParams()
                .setSpeed(playbackParameters.speed).setPitch(playbackParameters.pitch));
        // setPlaybackParams starts a paused player: keep it paused
        if (!wasPlaying && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    public void stop() {
        releasePlayer();
        setState(STATE_IDLE);
    }

    public void release() {
        releasePlayer();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    private void setState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
