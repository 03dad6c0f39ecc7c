/*
 * Keeps one app-wide MediaSessionCompat whose media buttons are routed to HeadsetControlReceiver
 * and whose callbacks send the same HeadsetHelper codes as that receiver: 1 for play, 2 for pause,
 * 3 for next. init(context) must run before the session exists; until then, or if creation failed,
 * updatePlaybackState does nothing. updatePlaybackState pushes the player's position and a playing
 * or paused state into the session after a short delay on the UI thread.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.player.PlayState;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.HeadsetHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;

public class MediaSessionHelper {

    private Context context;
    private MediaSessionCompat session;

    private MediaSessionHelper() {
    }

    /**
     * The holder class creates the single instance the first time getInstance is called, and class
     * initialization makes this thread-safe.
     */
    public static MediaSessionHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each call keeps the given context for the callbacks and builds a new session in place of any
     * earlier one.
     */
    public void init(Context context) {
        this.context = context;
        createSession();
    }

    private void createSession() {
        try {
            ComponentName name = new ComponentName(IflyHelper.getPackageName(), HeadsetControlReceiver.class.getName());
            session = new MediaSessionCompat(context, "MediaSessionManager", name, null);
            session.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
            session.setCallback(callback);
            session.setActive(true);
        } catch (Throwable t) {
            // Any Throwable while building the session leaves session null, which the delayed
            // update checks before use.
            session = null;
        }
    }

    public void updatePlaybackState(String bookId) {
        // The update runs 500 ms later on the UI thread and reads the player at that time, not at
        // the call.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    return;
                }
                PlayerService player = HMApp.getPlayer();
                if (player == null) {
                    return;
                }

                int playPos = player.getNoPosition();
                // A position of -1 from getNoPosition is reported as 0.
                playPos = playPos == -1 ? 0 : playPos;
                int playState = player.getPlayState();
                // Reports playing when isInPlayingState() is true or the state is PlayState.STATE_PREPARE;
                // every other case is reported as paused.
                int state = player.isInPlayingState() || playState == PlayState.STATE_PREPARE ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                session.setPlaybackState(new PlaybackStateCompat.Builder().
                        setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO)
                        .setState(state, playPos, 1.0f)
                        .build());
            }
        }, 500);
    }

    /**
     * This field initializer runs during construction, before init, so createSession always passes
     * a non-null callback.
     */
    private MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {

        @Override
        public void onPlay() {
            HeadsetHelper.onHeadsetEvent(context, 1);
        }

        @Override
        public void onPause() {
            HeadsetHelper.onHeadsetEvent(context, 2);
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onSkipToNext() {
            HeadsetHelper.onHeadsetEvent(context, 3);
        }

        @Override
        public void onSkipToPrevious() {
        }

        @Override
        public void onSeekTo(long pos) {

        }
    };

    private static class InstanceHolder {
        private static MediaSessionHelper INSTANCE = new MediaSessionHelper();
    }
}
