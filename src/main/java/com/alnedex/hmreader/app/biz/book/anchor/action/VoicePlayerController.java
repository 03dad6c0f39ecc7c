/*
 * Plays a user voice for PublishVoiceActivity and tracks which row is playing, so the activity and
 * an optional listener can show per-row play state. The constructor builds a DripTtsPlayer
 * configured with the voice's vcn and authId. It also registers for activity lifecycle event 6, on
 * which release abandons audio focus, drops the activity and stops and releases the player.
 * togglePlay either stops the row already playing or stops whatever plays and starts the requested
 * row.
 */
package com.alnedex.hmreader.app.biz.book.anchor.action;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.framework.BaseActivity;
import com.iflytek.lab.player.FocusController;
import com.iflytek.lab.player.OnPlayerEventListener;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.biz.book.anchor.ui.PublishVoiceActivity;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.player.DripTtsPlayer;
import com.alnedex.hmreader.app.player.PlayConfig;
import com.alnedex.hmreader.app.player.SpeedRange;

public class VoicePlayerController {

    private PublishVoiceActivity activity;
    private DripTtsPlayer player;

    /**
     * -1 initially and after stop(); togglePlay sets -2 when it stops the current row, and a row
     * index while one is playing.
     */
    private int playingIndex = -1;

    private final FocusController focusController;
    private HMUserVoice userVoice;
    private PlayStatusListener listener;

    public void setListener(PlayStatusListener listener) {
        this.listener = listener;
    }

    public interface PlayStatusListener {
        void onPlayStatusChanged(int index, int mode);

        void onPlayError(int index);
    }

    public VoicePlayerController(PublishVoiceActivity activity, HMUserVoice userVoice) {
        this.activity = activity;
        this.focusController = new FocusController(activity);
        this.userVoice = userVoice;

        activity.registerEvent(6, new BaseActivity.IActivityLifeCycleEvent() {
            @Override
            public void onEvent(BaseActivity baseActivity, int event) {
                VoicePlayerController.this.release();
            }
        });
        startPlayer();
    }

    private void startPlayer() {
        PlayConfig config = PlayConfig.createDefault();
        config.enabled = true;
        config.basicSpeed = 50;
        config.voiceName = userVoice.vcn;
        config.authId = userVoice.authId;
        config.engineType = "user_voice";
        config.speedConfig = SpeedRange.createDefault();
        config.speedScale = 1.0f;

        this.player = new DripTtsPlayer(activity.getApplicationContext(), config, 0, 2);
        player.setEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerStateChanged(int type, int textId, int state) {
                // Callbacks arriving after release find activity null and are ignored, listener
                // included.
                if (activity != null) {
                    if (listener != null) {
                        listener.onPlayStatusChanged(playingIndex, state);
                    }
                    activity.setPlayStatus(playingIndex, state);
                }
            }

            @Override
            public void onPlayerError(int type, int textId, Throwable e) {
                if (activity != null) {
                    if (listener != null) {
                        // An error is shown as mode 1 for the playing row, both to the listener
                        // and to the activity, before the error callbacks.
                        listener.onPlayStatusChanged(playingIndex, 1);
                        listener.onPlayError(playingIndex);
                    }
                    activity.setPlayStatus(playingIndex, 1);
                    activity.showPlayError();
                }
            }

            @Override
            public void onSpeakProgress(int i) {
            }

            @Override
            public void onPlayerTextSentence(int type, Range range, int textId, boolean newParagraph) {
            }

            @Override
            public void onPlayerBuffer(int i, int i1, int i2) {
            }

            @Override
            public void onPlayerProgress(int i, int i1, int i2) {
            }
        });
    }

    public boolean togglePlay(int index, String playUrl) {
        boolean ret;
        // Stopping happens only when the same index is requested while the player mode is 3, 4 or
        // 5. For example, tapping row 2 while row 2 is in mode 3 stops it and returns false.
        // Tapping row 4 instead stops row 2, requests focus, starts row 4 and returns true.
        if (playingIndex == index
                && NumberUtils.isIn(player.getMode(), 3, 5, 4)) {
            playingIndex = -2;
            player.stop();
            ret = false;
        } else {
            // The previous playback is stopped before playingIndex moves to the new row.
            player.stop();
            playingIndex = index;
            focusController.requestFocus();
            player.play(playUrl, 0, true);
            ret = true;
        }
        return ret;
    }

    public void stop() {
        player.stop();
        playingIndex = -1;
    }

    /**
     * Rows other than the playing one return 0 without asking the player.
     */
    public int getPlayStatus(int index) {
        int mode = 0;
        if (index == playingIndex) {
            mode = player.getMode();
        }
        return mode;
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    private void release() {
        focusController.abandonFocus();
        activity = null;
        player.stop();
        player.release();
    }
}
