/*
 * Plays an anchor's sample audio from a banner page and keeps the banner's auto-scroll in step
 * with it: while the audio is loading or playing the carousel is held, otherwise it may scroll
 * again. Banner clicks are reported and handed to an activity handler. Play taps make one shared
 * player pause, resume or start a new clip. Share taps hold scrolling until the share flow ends.
 * The player is created on first play, then released and dropped on the lifecycle event this
 * handler registers for, so the next play builds a fresh one.
 */
package com.alnedex.hmreader.app.biz.book.anchor.action;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;

import com.iflytek.lab.framework.BaseActivity;
import com.iflytek.lab.player.PureAudioPlayer;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.banner.BannerViewPager;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorShare;
import com.alnedex.hmreader.app.biz.book.anchor.progress.ProgressListener;
import com.alnedex.hmreader.app.biz.book.anchor.ui.VoiceBannerAdapter;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.oppact.OppActHandlerFactory;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;

import java.util.HashMap;

import io.reactivex.functions.Consumer;

public class AnchorBannerHandler implements BaseActivity.IActivityLifeCycleEvent, VoiceBannerAdapter.BannerListener {

    private HMBaseActivity activity;
    private ProgressListener playStateListener;
    private PureAudioPlayer audioPlayer;
    private BannerViewPager bannerPager;
    /**
     * Banner position whose clip was last started. It is -1 until the first play, so no position
     * matches it and queryPlayState with the position check returns 0.
     */
    private int currentPosId = -1;
    /**
     * Reason code recorded by the last real pause and reset to -1 on resume; resumeIfPaused
     * refuses reasons 2 and 3 unless this field matches them.
     */
    private int pausedState = 0;

    public AnchorBannerHandler(HMBaseActivity activity, BannerViewPager bannerPager) {
        this.activity = activity;
        // Registers for lifecycle event 6; onEvent does not look at the event it receives and
        // releases the player for any of them.
        this.activity.registerEvent(6, this);
        this.bannerPager = bannerPager;
        // Auto-scroll restarts on an idle page only when there is no player, or the player is
        // neither preparing nor playing, so the carousel does not slide away from a clip being
        // heard.
        this.bannerPager.setAutoPlayController(new BannerViewPager.IBannerAutoPlayController() {
            @Override
            public boolean shouldStartWhenPageScrollStateIsIdle() {
                return null == audioPlayer || (!audioPlayer.isPreparing() && !audioPlayer.isPlaying());
            }
        });
    }

    @Override
    public void onAdapterReady(ProgressListener progressListener) {
        // Receives player state changes; until this runs they are not forwarded.
        this.playStateListener = progressListener;
    }

    @Override
    public void onItemClick(int pos, OppContent oppContent) {
        if (null == oppContent || null == oppContent.activity) {
            Logging.e("MyVoiceBannerHandler", "null == oppContent || null == oppContent.activity");
            return;
        }
        OppAct oppAct = oppContent.activity;
        // Overwrites posId on the click's activity object before it is reported and handled.
        oppAct.posId = 5;
        OppTracker.reportBannerClick(activity.getPagePath(), oppAct);
        OppActHandlerFactory.getHandler(oppContent.activity).onShow(activity, oppContent);
    }

    private void playBannerAudio(int pos, OppContent oppContent) {
        if (!HMBaseActivity.checkActivity(activity)) {
            return;
        }
        if (null == oppContent || null == oppContent.activity || null == oppContent.activity.anchor
                || StringUtils.isBlank(oppContent.activity.anchor.audioUrl)) {
            return;
        }
        // Set before playing so getPlayState reports the new clip's state under this position and
        // onPlayClick treats the next tap here as pause or resume.
        currentPosId = pos;
        // One player serves every position; switching position calls play with another URL on the
        // same instance and listener.
        if (audioPlayer == null) {
            audioPlayer = new PureAudioPlayer();
            audioPlayer.setPlayerListener(new PureAudioPlayer.OnPlayerListener() {
                @Override
                public void onStart(MediaPlayer mediaPlayer) {
                }

                @Override
                public void onBuffer(MediaPlayer mediaPlayer, int percent) {
                }

                @Override
                public void onStateChange(MediaPlayer mediaPlayer, int lastPlayState, int playState) {
                    // 加载中(3)或播放中(4)时停止轮播
                    if (playState != 3 && playState != 4) {
                        bannerPager.startAutoPlay();
                    } else {
                        bannerPager.stopAutoPlay();
                    }
                    if (playState == 4) {
                        Logging.d("IOppModule", "播放器正在播放，刷新UI");
                    } else if (playState == 5) {
                        Logging.d("IOppModule", "播放器暂停，刷新UI");
                    } else if (playState == 2) {
                        Logging.d("IOppModule", "播放器播放完毕，刷新UI");
                    } else if (playState == 3) {
                        Logging.d("IOppModule", "播放器正在加载资源，刷新UI");
                    }
                    if (null != playStateListener) {
                        playStateListener.onProgress(lastPlayState, playState);
                    }
                }

                @Override
                public void onError(MediaPlayer mediaPlayer, int what, int extra) {
                    HMToast.show(activity, "播放出错");
                }

                @Override
                public void onComplete(MediaPlayer mediaPlayer) {
                }
            });
        }
        // The stored audio path is resolved to a full URL before it is played.
        String playUrl = AppConfigHelper.resolveOssUrl(oppContent.activity.anchor.audioUrl);
        audioPlayer.play(playUrl);
    }

    @Override
    public void onPlayClick(int pos, OppContent oppContent) {
        // Reads the state without the position check, then decides by position. With currentPosId
        // 2, a tap on 2 in state 4 pauses with reason 1, in state 5 resumes, and in any other
        // state such as completed replays; a tap on 3 starts position 3's clip whatever the state.
        int playState = queryPlayState(pos, false);
        if (pos == currentPosId) {
            if (playState == 4) {
                pausePlayback(1);
            } else if (playState == 5) {
                resumeIfPaused(1);
            } else {
                playBannerAudio(pos, oppContent);
            }
        } else {
            playBannerAudio(pos, oppContent);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onShareClick(int pos, OppContent oppContent) {
        if (null == oppContent || null == oppContent.activity || null == oppContent.activity.anchor) {
            Logging.e("IOppModule", "分享异常：null == oppContent || null == oppContent.activity || null == oppContent.activity.anchor");
            return;
        }
        // On success the carousel stops while the share UI is shown; error, complete and cancel
        // all call autoPlayBanner, which restarts it only if no audio is loading or playing.
        AnchorShare.shareOppAnchor(oppContent.activity.anchor).subscribe(new Consumer<DTO<ShareContent>>() {
            @Override
            public void accept(DTO<ShareContent> dto) throws Exception {
                bannerPager.stopAutoPlay();
                ModuleRegistry.getShareModule().share(activity, dto.data, new ShareCallback() {
                    @Override
                    public void onStateChanged(int state) {
                    }

                    @Override
                    public void onError(String media, int eCode, Throwable t) {
                        autoPlayBanner();
                    }

                    @Override
                    public void onComplete(String media, int eCode, HashMap<String, Object> map) {
                        autoPlayBanner();
                    }

                    @Override
                    public void onCancel(String media, int eCode) {
                        autoPlayBanner();
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                HMToast.show(activity, "分享出现异常");
                if (null != throwable) {
                    Logging.e("IOppModule", "分享失败：" + throwable.getMessage());
                } else {
                    Logging.e("IOppModule", "分享失败");
                }
            }
        });
    }

    @Override
    public int getPlayState(int pos, OppContent oppContent) {
        return queryPlayState(pos, true);
    }

    private int queryPlayState(int pos, boolean checkPos) {
        // With checkPos the state is reported only for the last played position, so currentPosId 2
        // and pos 3 gives 0; without it the player's state is returned for any pos. Both give 0
        // when there is no player.
        return ((checkPos && pos == currentPosId) || !checkPos) && audioPlayer != null
                ? audioPlayer.getPlayState() : 0;
    }

    private void resumeIfPaused(int pausedOnState) {
        if (null == audioPlayer) {
            return;
        }
        //只有相同原因才继续播放
        if ((pausedOnState == 2 && pausedState != 2)
                || (pausedOnState == 3 && pausedState != 3)) {
            return;
        }

        // Resumes only from state 5. Reason 1 always passes the check above, and clearing
        // pausedState to -1 makes later reason-2 or reason-3 resumes fail until another pause
        // records one.
        int currentState = audioPlayer.getPlayState();
        if (currentState == 5) {
            pausedState = -1;
            audioPlayer.resume();
        }
    }

    private void pausePlayback(int pausedOnState) {
        // Does nothing unless audio is actually playing, so pausedState changes only when a pause
        // really happens.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            pausedState = pausedOnState;
            audioPlayer.pause();
        }
    }

    @Override
    public void onEvent(BaseActivity activity, int lifecycle) {
        if (audioPlayer != null) {
            // After this, getPlayState returns 0 and the next play builds a new player and
            // listener.
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    private void autoPlayBanner() {
        // Same rule as the constructor's auto-play controller.
        if (null == audioPlayer || (!audioPlayer.isPreparing() && !audioPlayer.isPlaying())) {
            bannerPager.startAutoPlay();
        }
    }

}
