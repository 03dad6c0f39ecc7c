/*
 * Plays a looping background track from a local file or an HTTP URL. doPlay maps an HTTP URL to a
 * local path through FileManager. If that file exists, a looping MediaPlayer plays it; otherwise
 * the URL streams through a CachingAudioPlayer given that same path, and a missing local file is
 * only logged. The int state field tracks both paths, and pause, resume, stop and release act on
 * it and on whichever player reference is set. Stream errors post message 1 to a main-looper
 * handler, which after 100 ms releases the player and plays the same url again.
 */
package com.alnedex.hmreader.app.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.streamplayer.player.streamplayer.StreamAudioPlayer;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 背景音播放器
 *
 */
public class BackgroundAudioPlayer {

    private MediaPlayer mediaPlayer;
    private CachingAudioPlayer httpPlayer;
    private String url;
    //状态：0 空闲，1 停止，2 完成，3 准备中，4 播放中，5 暂停
    private int state = 0;
    /**
     * Stored so that players created later start at the last requested level; it stays 0.0 until
     * setVolume is called, so playback started before that is silent.
     */
    private float volume;
    /**
     * Path chosen by the last doPlay; for an HTTP url it is both where a cached copy is looked for
     * and the path handed to CachingAudioPlayer.
     */
    private File file;

    private PlayerHandler playerHandler = new PlayerHandler(this);

    /**
     * Bound to the main looper and holding the player only weakly, so a queued retry does not keep
     * a discarded player alive; only what == 1 is acted on, and it is dropped once the player has
     * been collected.
     */
    private static class PlayerHandler extends Handler {
        private WeakReference<BackgroundAudioPlayer> playerRef;

        public PlayerHandler(BackgroundAudioPlayer player) {
            super(Looper.getMainLooper());
            playerRef = new WeakReference<BackgroundAudioPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundAudioPlayer backgroundAudioPlayer = playerRef.get();
            if (backgroundAudioPlayer != null) {
                if (msg.what == 1) {
                    backgroundAudioPlayer.retry();
                }
            }
        }
    }

    public void play(String url) {
        Logging.d("BackgroundAudioPlayer", "calling play: " + url);
        this.url = url;
        doPlay();
    }

    /**
     * Only records the url; a later resume outside the paused state (5) falls through to play(url)
     * and uses it.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    private void doPlay() {
        Logging.d("BackgroundAudioPlayer", "doPlay");
        //如果是网络地址，先查找对应的本地文件
        boolean isHttpUrl = StringUtils.isHttpUrl(url);
        // For a stream url the cache path from FileManager is used; any other string is treated as
        // a file path as is.
        String filePath = isHttpUrl ? FileManager.getBackAudioPath(url) : url;
        file = new File(filePath);
        Logging.d("BackgroundAudioPlayer", "背景音文件路径：" + file.getAbsolutePath());
        if (file.exists()) {
            playWithLocalPlayer();
        } else {
            if (isHttpUrl) {
                playWithHttpPlayer();
            } else {
                Logging.e("BackgroundAudioPlayer", "本地文件不存在");
            }
        }
    }

    /**
     * 本地播放器播放本地背景音
     */
    private void playWithLocalPlayer() {
        try {
            Logging.d("BackgroundAudioPlayer", "playWithLocalPlayer");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    state = 4;
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ExceptionHandler.handle(new RuntimeException("MediaPlayer出错：what=" + what + ", extra=" + extra));
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call an OnCompletionListener; no retry is scheduled on this path.
                    return true;
                }
            });
            // The local file loops inside MediaPlayer, whereas the stream path restarts itself
            // from onCompletion.
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // State 3 is set before prepareAsync so that a pause arriving during preparation takes
            // the stop-and-release branch.
            state = 3;
            mediaPlayer.prepareAsync();
            Logging.d("BackgroundAudioPlayer", "正在使用[本地 - MediaPlayer]播放器播放");
        } catch (Throwable t) {
            ExceptionHandler.handle(t);
        }

    }

    /**
     * 流式播放器播放网络地址背景音
     */
    private void playWithHttpPlayer() {
        Logging.d("BackgroundAudioPlayer", "playWithHttpPlayer");
        httpPlayer = new CachingAudioPlayer(playerHandler, HMApp.getApp(), file.getAbsolutePath());
        httpPlayer.setVolume(volume, volume);
        httpPlayer.setOnPreparedListener(new StreamAudioPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(StreamAudioPlayer streamAudioPlayer) {
                state = 4;
                httpPlayer.play();
            }
        });
        httpPlayer.setOnErrorListener(new StreamAudioPlayer.OnErrorListener() {
            @Override
            public void onError(StreamAudioPlayer streamAudioPlayer, int i, int i2) {
                ExceptionHandler.handle(new RuntimeException("HMStreamAudioPlayer出错：what=" + i2 + ", err=" + i));
                // Goes through the handler rather than restarting inside the callback, so the
                // restart runs 100 ms later on the main thread.
                dispatchRetry();
            }
        });
        httpPlayer.setOnCompletionListener(new StreamAudioPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(StreamAudioPlayer streamAudioPlayer) {
                state = 2;
                // Releases and replays through doPlay, so if a file now exists at the cache path
                // the looping MediaPlayer takes over.
                release();
                play(url);
            }
        });
        httpPlayer.setDataSource(url);
        state = 3;
        httpPlayer.prepare();
        Logging.d("BackgroundAudioPlayer", "正在使用[流式 - HTTP]播放器播放");
    }

    public void pause() {
        Logging.d("BackgroundAudioPlayer", "pause");
        if (playerHandler != null) {
            // Pending retries are dropped first, so a queued retry cannot restart playback after a
            // pause.
            playerHandler.removeCallbacksAndMessages(null);
        }
        try {
            // Only a playing player is paused; in any other state, such as 3 while preparing,
            // playback is stopped and released, leaving state 0 so resume starts again through
            // play(url).
            if (state == 4) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                } else if (httpPlayer != null) {
                    httpPlayer.pause();
                }
                state = 5;
            } else {
                stop();
                release();
            }
        } catch (Throwable t) {

        }
    }

    public void resume() {
        Logging.d("BackgroundAudioPlayer", "resume");
        try {
            // Only state 5 resumes in place; every other state rebuilds playback from the stored
            // url.
            if (state == 5) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                } else if (httpPlayer != null) {
                    httpPlayer.play();
                }
                state = 4;
            } else {
                play(url);
            }
        } catch (Throwable t) {

        }
    }

    public void stop() {
        Logging.d("BackgroundAudioPlayer", "stop");
        try {
            // Only one player is acted on, MediaPlayer first when both references are set.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            } else if (httpPlayer != null) {
                httpPlayer.stop();
            }
            state = 1;
        } catch (Throwable t) {
            ExceptionHandler.handle(t);
        }
        if (playerHandler != null) {
            playerHandler.removeCallbacksAndMessages(null);
        }
    }

    public void release() {
        Logging.d("BackgroundAudioPlayer", "release");
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                // Cleared so that later calls fall through to the httpPlayer branch or skip
                // MediaPlayer entirely.
                mediaPlayer = null;
            } else if (httpPlayer != null) {
                httpPlayer.release();
            }
            state = 0;
        } catch (Throwable t) {
            ExceptionHandler.handle(t);
        }
        if (playerHandler != null) {
            playerHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setVolume(float volume) {
        Logging.d("BackgroundAudioPlayer", "setVolume: " + volume);
        try {
            // Stored even when no player exists yet, for the next playWith call.
            this.volume = volume;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            } else if (httpPlayer != null) {
                httpPlayer.setVolume(volume, volume);
            }
        } catch (Throwable t) {

        }
    }

    private void dispatchRetry() {
        Logging.d("BackgroundAudioPlayer", "dispatchRetry");
        if (playerHandler != null) {
            // Message 1 is the only what PlayerHandler handles; the 100 ms delay spaces retries
            // after repeated errors.
            playerHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    private void retry() {
        Logging.d("BackgroundAudioPlayer", "retry");
        // A blank url skips the retry; otherwise the old player is released before play builds a
        // new one.
        if (!StringUtils.isBlank(url)) {
            release();
            play(url);
        }
    }

    /**
     * Values follow the field comment: 0 idle through 5 paused.
     */
    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }
}
