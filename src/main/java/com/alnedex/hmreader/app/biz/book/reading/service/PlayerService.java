/*
 * Runs book listening as an Android bound service: it owns one TtsPlayer at a time, built from the
 * current anchor's PlayConfig and an optional background-audio URL, and hands that player to the
 * current PlayItem, which feeds it text chapter by chapter. Player events come back through
 * OnPlayerEventListener; each is dropped unless its mode equals playingType, then passed on to the
 * PlayItem, the notification, the media session and local broadcasts. transactionId is bumped each
 * time playback restarts, so item-side work can tell an old run from the current one. Pauses
 * record a cause, so call and focus resumes only undo their own pauses, and listenStartTime
 * brackets each listened span for analytics. Static helpers reach the running instance through
 * HMApp.getPlayer.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.player.OnPlayerEventListener;
import com.iflytek.lab.player.PlayState;
import com.iflytek.lab.player.PlayerErrorCode;
import com.iflytek.lab.player.PlayerAutoResumeHelper;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.statssdk.Logger;
import com.alnedex.hmreader.app.bean.BackAudio;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBackAudio;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.backaudio.local.BackAudioPreference;
import com.alnedex.hmreader.app.biz.book.backaudio.local.LocalBackAudioRepository;
import com.alnedex.hmreader.app.biz.book.backaudio.local.RxBackAudioDao;
import com.alnedex.hmreader.app.biz.book.domain.WebChapterSet;
import com.alnedex.hmreader.app.biz.book.reading.MediaSessionHelper;
import com.alnedex.hmreader.app.biz.book.reading.ui.PlayerNotification;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.HeadsetHelper;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.book.report.PlaybackCallback;
import com.alnedex.hmreader.app.biz.book.report.ReadListenPresenter;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.event.UserPairEvent;
import com.alnedex.hmreader.app.player.BookListenException;
import com.alnedex.hmreader.app.player.PlayConfig;
import com.alnedex.hmreader.app.player.TtsPlayer;
import com.alnedex.hmreader.app.player.TtsWithBackAudioPlayer;
import com.alnedex.hmreader.common.lifecycle.TimerManager;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.AnalyticsEvents;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 语音播放服务组件
 */
public class PlayerService extends Service implements OnPlayerEventListener {

    /**
     * 合并播放项信息
     */
    public interface ItemMerger {

        /**
         * @param playService   播放服务
         * @param playItem      目标播放项
         * @param objSource      数据源(与具体播放项子类相关)
         * @return  返回是否合并播放项成功
         */
        boolean merge(Service playService, PlayItem playItem, Object objSource);

    }


    /**
     * lastFirstPosition, lastPosition, speedStartTime, speedMeasureTime and speed hold the
     * reading-speed measurement run by recordProgress. resetTimers puts all five back to -1 on new
     * runs, seeks, pause(), resume() and anchor changes, so one measurement never mixes positions
     * from two runs.
     */
    private int lastFirstPosition = -1;  //测试开始时候读到的字数
    private int lastPosition = -1;    //上一次测试的时候读到的字数
    /**
     * Value stored by setPlayPosition and returned by getPlayPosition. playItemAt and stopPlayback
     * reset it to -1, the same value getNoPosition reports.
     */
    private int cachedPosition = -1;
    /**
     * Incremented each time a run starts: playItemAt, playChapter, seekTo, playNewPosition and the
     * notification replay path. It goes out with progress broadcasts and into
     * updateSentenceProgress, and isCurrentTransaction compares against it, so results tied to an
     * earlier run can be recognised.
     */
    private int transactionId;
    private long speedStartTime = -1; //测试开始时间
    private long speedMeasureTime = -1; //上次测试的时间
    /**
     * Stays 0 until a playback method sets it to 2. pauseInternal, resumeInternal and the
     * auto-resume idle check treat 0 as nothing to control, and every player event whose mode
     * differs from this value is ignored.
     */
    private int playingType = 0;
    private TtsPlayer player;
    private Range sentenceRange;
    private float speed = -1; //播放的速度，1秒钟大约读的字数
    /**
     * Taken from PlayConfig progress: at creation, from each new player, in setSpeedRate and in
     * setAnchor. It is part of the preference keys for stored speed data and is what getSavedMode
     * returns.
     */
    private int playPosition;
    /**
     * Null until setAnchor supplies one. rebuildPlayer, playItemAt and playChapter derive the
     * PlayConfig from it, and setAnchor(null) stops playback.
     */
    private VirtualResult anchor;//记录播放发音人
    private String backAudioUrl;
    private IBackAudio backAudio;
    private IBackAudio nextBackAudio;//记录播放跳到下一章节时的背景声
    private PlayItem playItem;
    /**
     * Start of the open listened span in milliseconds. reportListenStats turns it into a duration
     * and then zeroes it, so 0 means no open span, and a second report without a new markStartTime
     * does nothing.
     */
    private long listenStartTime;
    private PlaybackCallback bookListener;
    public PlayerNotification readingNotifier;
    private PlayerAutoResumeHelper autoResumeHelper;
    /**
     * Set to 1 by pause(), and to 2 by the phone listener, pauseOnCall and autoPause.
     * resumeInternal checks it, so a resume with cause 2 or 3 only goes ahead after a pause with
     * the same cause.
     */
    private int pauseCause; //暂停的状态
    public static Class<? extends PlayerService> getServiceClass() {
        return PlayerService_.class;
    }

    /**
     * Returned to every client from onBind. Its getService hands back this instance directly, so
     * clients call the service in-process.
     */
    private LocalBinder binder = new LocalBinder();

    /**
     * Set once by release and never cleared. After that, isCurrentTransaction always returns false
     * and state changes no longer reach readingNotifier. It is volatile, so a write on one thread
     * is seen by callbacks on another.
     */
    private volatile boolean released = false;

    /**
     * Kept so release can unregister it with LISTEN_NONE. It stays null when no TelephonyManager
     * was available.
     */
    private PhoneStateListener phoneListener;

    private List<Object> pendingObjects = new ArrayList<>();

    /**
     * 收到通知栏广播后，执行对应的操作
     */
    private static void handleNotificationAction(String action) {
        // Runs from onStartCommand with only the action string. It acts on whatever instance
        // HMApp.getPlayer returns and does nothing when there is none.
        PlayerService service = HMApp.getPlayer();
        if (service == null) {
            return;
        }
        // Play/pause decides by the current state: 4 pauses, 5 goes through HeadsetHelper, and any
        // other state with an item present restarts that item from its current offset on a freshly
        // built player.
        if ("com.zalratec.firebird.remote_play_pause".equals(action)) {
            int playState = service.getPlayState();
            Logging.d("PlayerService", "handleNotificationAction: 播放状态：" + playState);
            if (NumberUtils.isIn(playState, 4)) {
                service.pause();
            } else if (NumberUtils.isIn(playState, 5)) {
                Logging.d("PlayerService", "onStartCommand()恢复播放触发播放");
                HeadsetHelper.onHeadsetEvent(service, 1);
            } else if (null != service.playItem) {
                // The transaction is bumped before rebuilding, so work still tied to the old run
                // is seen as stale. playFrom then goes through playItemAt, which releases, bumps
                // and rebuilds once more.
                service.transactionId++;
                int offset = service.playItem.getCurrentOffset();
                service.rebuildPlayer(2);
                service.playFrom(offset, false);
            }
            // The stat is reported for every play/pause action, whichever branch ran, even when no
            // branch acted.
            BookListenStatApi.onNotificationPlayPause();
        } else if ("com.zalratec.firebird.remote_next".equals(action)) {
            service.playNextChapter();
            BookListenStatApi.onNotificationNext();
        } else if ("com.zalratec.firebird.close".equals(action)) {
            // This stops playback through the static helper; the play item stays set.
            PlayerService.stopPlayerService();
            BookListenStatApi.onNotificationClose();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logging.d("player-hpan", "PlayerService::onCreate");
        // playPosition starts from the saved default config, so getSavedMode and the speed keys
        // have a value before any player exists.
        playPosition = PlayConfig.createDefault().getProgress();
        registerPhoneListener();
        initSession();
        readingNotifier = new PlayerNotification(this);
        EventBusManager.register(this, EventType.USER);
        // The handler ties focus handling to this service, and idle means playingType is still 0.
        // autoPause records cause 2, but autoResume calls the public resume, which uses cause 1:
        // it resumes whatever the recorded cause was and also resets the speed timers.
        autoResumeHelper = new PlayerAutoResumeHelper(this);
        autoResumeHelper.setAutoResumeHandler(new PlayerAutoResumeHelper.AutoResumeHandler() {
            @Override
            public boolean isIdle() {
                return playingType == 0;
            }

            @Override
            public boolean isPlaying() {
                return PlayerService.this.isPlaying();
            }

            @Override
            public void autoResume() {
                resume();
            }

            @Override
            public void autoPause() {
                pauseInternal(2, "autoPause");
            }
        });
    }

    private void registerPhoneListener() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // Call states drive pauses with cause 2. Ringing pauses only if something is playing.
            // Returning to idle resumes only when the last pause had cause 2, so a pause the user
            // made before the call stays in effect.
            phoneListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String num) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE: //挂断
                            Logging.d("PlayerService", "测试通话结束 : " + "播放器恢复播放，TelephonyManager.CALL_STATE_IDLE");
                            FileLogger.getInstance().d("PlayerService", "播放器恢复播放，TelephonyManager.CALL_STATE_IDLE");
                            resumeInternal(2, "listenPhone");
                            break;

                        case TelephonyManager.CALL_STATE_RINGING: //来电响铃
                            if (isPlaying()) {
                                Logging.d("PlayerService", "测试通话结束 doCallStateRinging");
                                pauseInternal(2, "listenPhone");
                            }
                            break;

                        default:
                            break;
                    }
                    super.onCallStateChanged(state, num);
                }
            };
            manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so nothing is dispatched. The superclass result is
        // returned unchanged.
        if (null != intent) {
            handleNotificationAction(intent.getAction());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initSession() {
        // The media session helper is initialised only on Lollipop or later. The
        // updatePlaybackState calls elsewhere in this class are made whatever the version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaSessionHelper.getInstance().init(this);
        }
    }

    /**
     * 获取播放的位置
     */
    public int getPlayPosition() {
        // Returns the value stored by setPlayPosition, not the player's position. It is -1 after a
        // new run or a stop.
        return cachedPosition;
    }

    public void setPlayPosition(int position) {
        cachedPosition = position;
    }

    /**
     * 释放播放项、来电监听和播放器
     */
    public void release() {
        // The flag is raised first, so callbacks arriving during teardown already see released as
        // true.
        released = true;
        // The item is released and cleared before the player stops, so the state changes that stop
        // triggers are no longer forwarded to it.
        if (playItem != null) {
            playItem.release(this);
            playItem = null;
        }
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // Any failure while unregistering the phone listener is swallowed, so the rest of the
            // teardown still runs.
            try {
                manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            } catch (Throwable t) {
                //忽略
            }
        }
        // Stats are reported before stopping because isPlayBusy reads the player's mode, which is
        // gone once the player is released.
        if (isPlayBusy()) {
            reportListenStats();
            ReadListenPresenter.getInstance().onPlayerStop();
        }
        // stopAndRelease frees the player only when playingType is 2; releasePlayer then frees any
        // player still left, whatever the type.
        stopAndRelease();
        releasePlayer();
        stopForeground(true);
        readingNotifier = null;
    }

    private void releasePlayer() {
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void rebuildPlayer(int type) {
        // The previous player is stopped and released first, so only one engine is alive at a
        // time. The new one reads anchor and backAudioUrl as they are now, so both must be set
        // before this call.
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
        final PlayConfig playParams = PlayConfig.fromResult(anchor);
        player = new TtsWithBackAudioPlayer(PlayerService.this, playParams, 2, backAudioUrl);
        player.setEventListener(PlayerService.this);
    }

    /**
     * 正在播放时暂停播放
     */
    public void pauseOnCall() {
        if (isPlaying()) {
            Logging.d("PlayerService", "测试通话结束 : " + "pauseWhenNosy");
            pauseInternal(2, "pauseWhenNosy");
        }
    }

    /**
     * 获取播放状态
     *
     * @return 状态码
     */
    public int getPlayState() {
        // A remote item reports 3 whatever the local player is doing. Otherwise the player's mode
        // is used, but only while playingType is 2 and a player exists; every other case gives 0.
        if ((null != playItem) && playItem.isRemote()) {
            return 3;
        }
        return ((2 == playingType) && player != null) ? player.getMode() : 0;
    }

    /**
     * 检查播放器是否在播放
     *
     * @return 状态 true(在播放), false
     */
    /**
     * True while the player is in PlayState.STATE_PLAYING, speaking or playing.
     */
    public boolean isInPlayingState() {
        return getPlayState() == PlayState.STATE_PLAYING;
    }

    public boolean isPlaying() {
        // Reads the player's own playing flag instead of the mode, so the remote-item shortcut in
        // getPlayState does not apply here.
        return playingType == 2 && player != null && player.isPlaying();
    }

    public void recreatePlayer() {
        // Performs the same stop, release and rebuild steps as rebuildPlayer, but can be called
        // from outside the class.
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
        final PlayConfig playParams = PlayConfig.fromResult(anchor);
        player = new TtsWithBackAudioPlayer(this, playParams, 2, backAudioUrl);
        player.setEventListener(this);
    }

    @SuppressLint("CheckResult")
    private void prepareBackAudio(IBook book) {
        // A null book, or a closed state for the book, means no background audio. Otherwise the
        // book's stored type picks the path: type 1 uses whole-book audio, and any other type uses
        // chapter-level audio.
        if (book == null || BackAudioPreference.getInstance().isCloseStatus(book.getBookId())) {
            backAudioUrl = null;
            return;
        }

        if (BackAudioPreference.getInstance().getType(book.getBookId()) == 1) {
            applyBookBackAudio(book);
        } else {
            loadChapterBackAudio(book);
        }
    }

    /**
     * @description 设置整书背景声信息
     */
    @SuppressLint("CheckResult")
    private void applyBookBackAudio(IBook book) {

        // A non-blank preview URI overrides everything else and is used as it is.
        backAudioUrl = BackAudioPreference.getInstance().getPreviewUri();
        if (StringUtils.isNotBlank(backAudioUrl)) {
            return;
        }

        if (BackAudioPreference.getInstance().isCloseStatus(book.getBookId())) {
            backAudioUrl = null;
            return;
        }

        String localBackAudioId = BackAudioPreference.getInstance().getLocalUri(book.getBookId());
        final long backAudioId = book.getDefaultBackAudioId();
        // With no local id and a book default of -1024, no background audio applies: the URL is
        // cleared and any existing player has its background audio disabled.
        if (StringUtils.isBlank(localBackAudioId) && backAudioId == -1024L) {
            backAudioUrl = null;
            if (player != null) {
                player.disableBackAudio();
            }
            return;
        }
        // When disabled, the URL and item are cleared, but the lookups below still run. backAudio
        // may then be filled again while backAudioUrl stays null.
        final boolean enabled = BackAudioPreference.getInstance().isBackAudioEnabled(book.getBookId());
        if (!enabled) {
            backAudioUrl = null;
            backAudio = null;
        }

        final RxBackAudioDao db = RxBackAudioDao.getInstance();

        boolean local = false;
        // A local entry counts only when the repository returns it under the same id and its file
        // still exists on disk. In that case it takes priority over the book's default id.
        LocalBackAudioItem localBackAudio = LocalBackAudioRepository.getInstance().findById(localBackAudioId);
        if (localBackAudio != null && localBackAudio.id.equals(localBackAudioId) && new File(localBackAudio.getPath()).exists()) {
            backAudio = localBackAudio;
            if (backAudio != null && enabled) {
                backAudioUrl = backAudio.getPlayUrl();
                local = true;
            }
        }

        // The database lookup runs only when there is no usable local entry and the default id is
        // positive. A missing row clears the URL, and a lookup error goes to ExceptionHandler and
        // also clears it. If neither path runs, backAudioUrl keeps the blank preview value read
        // above.
        if (!local && backAudioId > 0) {
            db.queryById(backAudioId).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleResult((DTO<BackAudio>) o);
                }

                public void handleResult(DTO<BackAudio> dto) throws Exception {
                    backAudio = dto.data;
                    if (backAudio == null) {
                        backAudioUrl = null;
                    }
                    if (backAudio != null && enabled) {
                        backAudioUrl = backAudio.getPlayUrl();
                    }
                }
            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleError((Throwable) o);
                }

                public void handleError(Throwable t) throws Exception {
                    ExceptionHandler.handle(t);
                    backAudioUrl = null;
                }
            });
        }
    }

    /**
     * @description 设置章节级背景声信息
     */
    @SuppressLint("CheckResult")
    private void loadChapterBackAudio(IBook book) {
        // The preview override applies here first, as in applyBookBackAudio.
        backAudioUrl = BackAudioPreference.getInstance().getPreviewUri();
        if (StringUtils.isNotBlank(backAudioUrl)) {
            return;
        }
        // The per-book stored id is tried before the book default: -1024 means none, and 0 or less
        // falls back to the default. For example, stored 0 with default 57 looks up 57; stored 12
        // with no row for 12 looks up 12 and then 57.
        long backAudioId = BackAudioPreference.getInstance().getStoredLong(book.getBookId());
        if (backAudioId == -1024L) {
            backAudioUrl = null;
            return;
        }
        final long defaultId = book.getDefaultBackAudioId();
        if (backAudioId <= 0) {
            backAudioId = defaultId;
        }

        // If the fallback default is -1024, the live player's background audio is disabled as
        // well.
        if (backAudioId == -1024L) {
            backAudioUrl = null;
            if (player != null) {
                player.disableBackAudio();
            }
            return;
        }

        final boolean enabled = BackAudioPreference.getInstance().isBackAudioEnabled(book.getBookId());
        if (!enabled) {
            backAudioUrl = null;
            backAudio = null;

        }

        final RxBackAudioDao db = RxBackAudioDao.getInstance();
        // The first lookup uses the chosen id. A found row sets the URL only when enabled. A
        // missing row starts a second lookup of the book default if that is positive, and clears
        // the URL otherwise. A found but disabled row leaves the URL cleared as above.
        db.queryById(backAudioId).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleResult((DTO<BackAudio>) o);
            }

            public void handleResult(DTO<BackAudio> dto) throws Exception {
                backAudio = dto.data;
                if (backAudio != null && enabled) {
                    backAudioUrl = backAudio.getPlayUrl();
                } else if (backAudio == null) {
                    if (defaultId > 0) {
                        // The nested lookup of the default handles its result and errors the same
                        // way the single lookup in applyBookBackAudio does.
                        db.queryById(defaultId).subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleResult((DTO<BackAudio>) o);
                            }

                            public void handleResult(DTO<BackAudio> dto) throws Exception {
                                backAudio = dto.data;
                                if (backAudio == null) {
                                    backAudioUrl = null;
                                }
                                if (backAudio != null && enabled) {
                                    backAudioUrl = backAudio.getPlayUrl();
                                }
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleError((Throwable) o);
                            }

                            public void handleError(Throwable t) throws Exception {
                                ExceptionHandler.handle(t);
                                backAudioUrl = null;
                            }
                        });
                    } else {
                        backAudioUrl = null;
                    }
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleError((Throwable) o);
            }

            public void handleError(Throwable t) throws Exception {
                ExceptionHandler.handle(t);
                backAudioUrl = null;
            }
        });
    }

    public void setBackAudio(IBackAudio backAudio) {
        // Passing null, or calling while there is no player, goes through clearBackAudio. That
        // also sets backAudio back to null, so the value just stored is not kept when there is no
        // player.
        this.backAudio = backAudio;
        if (player != null && backAudio != null) {
            player.setSource(backAudio.getPlayUrl());
        } else {
            clearBackAudio();
        }
    }

    public void resetBackAudio() {
        // Drops the pending next-chapter audio and re-applies the current item. This switches the
        // player source back to it, or clears it if there is none.
        nextBackAudio = null;
        setBackAudio(getBackAudio());
    }

    public void setNextBackAudio(IBackAudio nextBackAudio) {
        // Unlike setBackAudio, a null value clears nothing, and backAudio is left as it is; only
        // the player's source switches.
        this.nextBackAudio = nextBackAudio;
        if (player != null && nextBackAudio != null) {
            player.setSource(nextBackAudio.getPlayUrl());
        }
    }

    public IBackAudio getNextBackAudio() {
        return this.nextBackAudio;
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setSpeed(volume);
        }
    }

    public float getVolume() {
        return player != null ? player.getSpeed() : 0.0f;
    }

    public String getBackAudioUrl() {
        // Reports the path the player is using, not the backAudioUrl field. It returns null when
        // there is no player or the player has background audio off.
        if (player != null && player.isBackAudioEnabled()) {
            return player.getBackAudioPath();
        }
        return null;
    }

    /**
     * 清除背景音
     */
    public void clearBackAudio() {
        // Clears both the URL used to build the next player and the current item, and turns off
        // background audio on the live player.
        backAudioUrl = null;
        backAudio = null;
        if (player != null) {
            player.disableBackAudio();
        }
    }

    public boolean isBackAudioPlaying() {
        return player != null && player.isBackAudioEnabled();
    }

    public IBackAudio getBackAudio() {
        return backAudio;
    }

    public void setPlayItem(PlayItem playItem) {
        // Null stops playback and releases the current item. An invalid item is logged and
        // ignored, keeping the current one. A different valid item releases the old one, becomes
        // current and is told to send its chapter with -1. Passing the same instance again changes
        // nothing.
        if (null == playItem) {
            stopPlayback();
            if (null != this.playItem) {
                this.playItem.release(this);
            }
            this.playItem = null;
        } else if (!playItem.isValid()) {
            Logging.e("PlayerService", "setPlayItem: playItem.isValid() returned false");
        } else if (playItem != this.playItem) {
            if (null != this.playItem) {
                this.playItem.release(this);
            }
            this.playItem = playItem;
            this.playItem.sendPlayChapter(this, -1, false);
        }
    }

    /**
     * Makes the item current and plays it from its own offset.
     */
    public void play(PlayItem playItem) {
        setPlayItem(playItem);
        // The identity check stops play from playing anything when setPlayItem rejected the item.
        if (this.playItem == playItem) {
            playFrom(playItem.getCurrentOffset(), false);
        }
    }

    /**
     * 从指定位置播放当前的播放项
     */
    public void playFrom(int offset, boolean previewMode) {
        if ((null == playItem) || (!playItem.isValid())) {
            Logging.e("PlayerService", "null == this.playItem || !this.playItem.isValid()");
            return;
        }
        // The presenter is told of the start, and the listen span is opened, only after playItemAt
        // has rebuilt the player and started the item.
        playItemAt(offset, previewMode);
        ReadListenPresenter.getInstance().onPlayerStart(playItem.getBook());
        markStartTime();
    }

    @SuppressLint("CheckResult")
    private void playItemAt(int offset, boolean previewMode) {
        // The steps run in order. Timers and the cached position are reset, the transaction is
        // bumped so results of the old run can be told apart, and the old player is released.
        // playingType becomes 2 before the item starts, so player events with mode 2 are accepted.
        resetTimers();
        cachedPosition = -1;
        transactionId++;
        releasePlayer();
        sentenceRange = null;

        playingType = 2;
        // Background audio is resolved before rebuildPlayer because the new player is constructed
        // with backAudioUrl; the database lookups run on this thread, so backAudioUrl is set
        // before the player is built.
        prepareBackAudio(playItem.getBook());

        rebuildPlayer(2);
        final PlayConfig params = PlayConfig.fromResult(anchor);
        params.updateFrom(anchor);
        player.setConfig(params);
        // playPosition is refreshed from the new player, so the speed keys match its config.
        playPosition = player.getPosition();

        // Handles the result of prepareAndPlay: 1 does nothing, 0 shows the notification through
        // the item, and any other value moves on to the next chapter, as an error does.
        Consumer onSuccess = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleState((Integer) o);
            }

            public void handleState(Integer state) throws Exception {
                if (state != 1) {
                    if (state != 0) {
                        playNextChapter();
                    } else {
                        playItem.showNotification(PlayerService.this, 10000, readingNotifier, 0L);
                    }
                }
            }
        };
        Consumer onError = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleError((Throwable) o);
            }

            public void handleError(Throwable t) throws Exception {
                playNextChapter();
            }
        };

        playItem.prepareAndPlay(this, player, offset, previewMode).subscribe(onSuccess, onError);

        MediaSessionHelper.getInstance().updatePlaybackState("doPlayText");
    }

    /**
     * 判断是否能设置合适的播放项
     *
     * @param itemObj     播放项源
     * @param itemMerger 播放项合并
     * @return 返回是否能设置合适的播放项
     */
    public boolean canMergePlayItem(Object itemObj, ItemMerger itemMerger) {
        // Delegates wholly to the merger with the current item, which may be null. itemMerger must
        // not be null here.
        return itemMerger.merge(this, playItem, itemObj);
    }

    /**
     * 合并播放项并开始播放
     *
     * @param itemObj     播放项源
     * @param itemMerger 播放项合并
     */
    public void mergePlayItemAndPlay(Object itemObj, ItemMerger itemMerger) {
        // A null merger counts as a failed merge, and nothing is played.
        boolean mergeSuccess = itemMerger != null && itemMerger.merge(this, playItem, itemObj);
        if (!mergeSuccess) {
            Logging.e("PlayerService", "mergePlayItemAndPlay: null == merger || !merger.mergePlayItemInfo(this.playItem, info)");
            return;
        }
        if (playItem == null || !playItem.isValid()) {
            Logging.e("PlayerService", "mergePlayItemAndPlay: null == this.playItem || !this.playItem.isValid()");
            return;
        }
        // The listen span is opened before playItemAt, and playback always starts at offset 0 of
        // the merged item.
        markStartTime();
        playItemAt(0, false);
        ReadListenPresenter.getInstance().onPlayerStart(getCurrentBook());
    }

    public PlayItem getPlayItem() {
        return playItem;
    }

    /**
     * 获取播放类型
     *
     * @return 播放类型
     */
    public int getPlayingType() {
        return playingType;
    }

    /**
     * 暂停即暂停所有播放
     */
    public void pause() {
        // Clears the speed measurement and records cause 1, which a later resumeInternal with
        // cause 2 or 3 will not undo.
        resetTimers();
        pauseInternal(1, "pause");
    }

    private void pauseInternal(int pauseType, String from) {
        Logging.d("PlayerService", "测试通话结束 暂停 暂停状态 : " + pauseType + ", from:" + from);
        // With playingType 0 there is nothing to pause, and pauseCause keeps its old value.
        if (playingType == 0) {
            return;
        }
        // The cause is recorded even when no player exists, so it still gates the next
        // resumeInternal.
        pauseCause = pauseType;
        boolean reportListenStat = false;
        final int curState = getPlayState();
        // The state is read before pausing, so the presenter hears of a pause only if the state
        // was 4 or 3 beforehand. Stats are reported whenever a player was paused.
        boolean oldPlaying = NumberUtils.isIn(curState, 4, 3);
        switch (playingType) {
            case 2:
                if (player != null) {
                    Logging.d("PlayerService", "测试通话结束 暂停 暂停播放");
                    player.pause();
                    reportListenStat = true;
                }
                break;

            default:
                break;
        }
        if (reportListenStat) {
            reportListenStats();
        }
        if (reportListenStat && oldPlaying) {
            ReadListenPresenter.getInstance().onPlayerPause();
        }
        MediaSessionHelper.getInstance().updatePlaybackState("doPause");
        Logging.i("PlayerService", "测试通话结束 暂停 pauseCause:" + pauseCause + ", pauseCause:" + pauseType + ", playingType:" + playingType);
    }

    /**
     * 恢复播放
     */
    public void resume() {
        resetTimers();
        resumeInternal(1, "resume");
    }

    private void resumeInternal(int pauseType, String from) {
        Logging.d("PlayerService", "测试通话结束 重新开始 pauseCause:" + pauseType + ", from:" + from + ", pauseCause:" + pauseType + ", playingType:" + playingType);
        if (playingType == 0) {
            return;
        }
        // A resume with cause 2 or 3 goes ahead only if the last pause had the same cause; cause 1
        // always goes ahead. For example, if the user pauses (cause 1) and a call then ends
        // sending 2, playback stays paused.
        if (pauseType == 2 && pauseCause != 2) {
            return;
        }
        if (pauseType == 3 && pauseCause != 3) {
            return;
        }
        boolean reportListenStat = false;
        switch (playingType) {
            case 2:
                if (player != null) {
                    Logging.d("PlayerService", "测试通话结束 重新开始");
                    player.resume();
                    reportListenStat = true;
                }
                break;

            default:
                break;
        }
        // A new listen span opens, and the presenter is told, only when a player actually resumed.
        if (reportListenStat) {
            markStartTime();
            ReadListenPresenter.getInstance().onPlayerResume(getCurrentBook());
        }
        MediaSessionHelper.getInstance().updatePlaybackState("doResume");
    }

    public void stopPlayback() {
        // Resets the cached position and timers first; when nothing was started it only leaves the
        // foreground. The play item is kept, so playFrom can start it again.
        cachedPosition = -1;
        resetTimers();
        if (playingType == 0) {
            stopForeground(true);
            return;
        }
        // Stats are reported only while actually playing, so a run already paused, whose span
        // pauseInternal closed, is not counted twice.
        if (isPlaying()) {
            reportListenStats();
            ReadListenPresenter.getInstance().onPlayerStop();
        }
        stopAndRelease();
    }

    public void stopAndRelease() {
        // Only a player under playingType 2 is stopped and freed here, but the foreground state is
        // dropped in every case.
        switch (playingType) {
            case 2:
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
                break;

            default:
                break;
        }
        stopForeground(true);
    }

    @Override
    public @Nullable
    IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 状态改变时触发
     *
     * @param playMode  播放模式
     * @param playType  播放类型
     * @param playState 播放状态
     */
    @Override
    public void onPlayerStateChanged(int playMode, int playType, int playState) {
        // Events from a player whose mode differs from playingType are ignored entirely.
        if (playMode != playingType) {
            return;
        }
        // States 3 and 4 ask the auto-resume helper for audio focus.
        switch (playState) {
            case 3:
                requestAudioFocus();
                break;
            case 4:
                requestAudioFocus();
                break;
            default:
                break;
        }
        // Failures in the stats logger are swallowed so they never block state handling.
        try {
            Logger.onActiveEvent();
        } catch (Exception ignored) {
        }
        if (playItem != null) {
            playItem.onStateChanged(this, playType, playState);
        }
        //会出现readingNotifier不为空, 但是已经被释放的情况
        if (readingNotifier != null && !released) {
            readingNotifier.updatePlayState(playState);
        }
        // State 2 releases the finished player and schedules the next chapter on the UI thread
        // with force false. That lets TimerManager's end-of-track setting stop playback instead of
        // moving on.
        if (playState == 2) {
            releasePlayer();
            Dispatch.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    playChapter(false, createNextCallback(false));
                }
            });
        }
    }

    public void playNextChapter() {
        if (playItem == null) {
            Logging.w("PlayerService", "playNextChapter: playItem == null");
            return;
        }
        // force true skips the end-of-track check in playChapter.
        playChapter(true, createNextCallback(true));
    }

    /**
     * Only onComplete acts: it closes the listen span and tells the presenter that playback
     * stopped. The other callbacks are empty.
     */
    private PlayCallback createNextCallback(final boolean isAuto) {
        PlayCallback playCallback = new PlayCallback() {
            @Override
            public void onStateChange(int state) {
            }

            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onError(Object extras) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                reportListenStats();
                ReadListenPresenter.getInstance().onPlayerStop();
            }
        };

        return playCallback;
    }

    /**
     * 播放下一章
     *
     * @param force true时，切换下一章,   false时按尾章选项的状态也有可能stop
     */
    private void playChapter(boolean force, PlayCallback bookListener) {
        // Without force, an active end-of-track timer is reset and playback ends through the
        // callback's onComplete instead of moving on.
        if (!force && TimerManager.getInstance().isEndOfTrack()) {
            TimerManager.getInstance().reset();
            if (bookListener != null) {
                bookListener.onComplete();
            }
            return;
        }
        // Follows the same rebuild order as playItemAt: background audio is resolved before the
        // new player is built from it, and the transaction is bumped before the item starts.
        releasePlayer();
        prepareBackAudio(playItem.getBook());
        playingType = 2;
        transactionId++;
        rebuildPlayer(2);
        final PlayConfig playParams = PlayConfig.fromResult(anchor);
        playParams.updateFrom(anchor);
        player.setConfig(playParams);
        // The item receives both the per-call callback and the service-wide bookListener.
        playItem.playNextChapter(this, player, force, bookListener, this.bookListener);
    }

    /**
     * 播放发生错误时触发
     *
     * @param playMode    播放模式
     * @param errorCode 错误码
     * @param extras    异常信息
     */
    @Override
    public void onPlayerError(int playMode, int errorCode, Throwable extras) {
        // Any error that carries an exception is reported, whatever its mode; mode 3 is also
        // logged separately.
        if (extras != null) {
            BookListenException e = new BookListenException("听书异常，播放器错误。" + extras.getMessage());
            ExceptionHandler.report("error.listen.book", e);
            Logging.e("PlayerService", e.getMessage());
        }
        if (playMode == 3 && extras != null) {
            Logging.e("PlayerService", "onPlayerError PLAY_TYPE_BACKGROUND" + extras.getMessage());
        }
        // The stats report and presenter stop run only for the current mode.
        if (playMode != playingType) {
            return;
        }
        reportListenStats();
        ReadListenPresenter.getInstance().onPlayerStop();
        // For a mode 2 error with code 11210 or 24109, that carries an exception and is not the
        // low exception code, the .jet file is handed to HMApp.addInvalidJetFile. This happens
        // only if the anchor needs downloaded resources; the file sits in the anchor directory
        // under the voice name.
        if (errorCode != PlayerErrorCode.PLAY_ERROR_EXCEPTION_LOW && extras != null) {
            if (playMode == 2) {
                if (NumberUtils.isIn(errorCode, 11210, 24109)) {
                    VirtualResult anchor = this.anchor;
                    if (anchor != null && anchor.identifierInfo.needDownloadRes()) {
                        File jetFile = new File(FileManager.getAnchorDir(anchor.identifierInfo.audioMode), anchor.identifierInfo.voiceName + ".jet");
                        HMApp.addInvalidJetFile(jetFile);
                    }
                }
            }
        }
        // Every error of the current mode is finally passed to the item, whichever branch above
        // ran.
        playItem.sendError(this, errorCode);
    }

    /**
     * 播放处理时更新进度
     *
     * @param playMode    播放模式
     * @param duration  时长
     * @param progress  进度
     */
    @Override
    public void onPlayerProgress(int playMode, int duration, int progress) {
        if (playMode != playingType) {
            return;
        }
        // Percent is rounded half up and capped at 100; with a duration of 0 or less it stays 0.
        // For example, progress 335 of 1000 gives 33.5 + 0.5 = 34.
        int percent = 0;
        if (duration > 0) {
            percent = (int) (progress * 100f / duration + 0.5f);
        }
        if (percent > 100) {
            percent = 100;
        }
        Logging.d("wxu", "发广播ACTION_PROGRESS_AND_SENTENCE onPlayerProgress");
        Intent intent = new Intent("action.progress.sentence");
        intent.putExtra("player.transaction", transactionId);
        intent.putExtra("player.duration", duration);
        intent.putExtra("player.progress", progress);
        // Sentence bounds are always -1 here; only the transaction, duration, progress, type and
        // percent carry data.
        intent.putExtra("sentence.start", -1);
        intent.putExtra("sentence.end", -1);
        intent.putExtra("player.type", playingType);
        intent.putExtra("player.percent", percent);
        LocalBroadcastManager.getInstance(PlayerService.this).sendBroadcast(intent);
    }

    @Override
    public void onPlayerBuffer(int playMode, int bufferEvent, int percent) {
        if (playMode != playingType) {
            return;
        }
        // Buffer events and percent are relayed unchanged as a local broadcast.
        Intent intent = new Intent("action.buffer");
        intent.putExtra("buffer.event", bufferEvent);
        intent.putExtra("buffer.percent", percent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 播放文本返回句子信息
     *
     * @param playType       播放类型
     * @param range          句子区域
     * @param rangeId        句子索引
     * @param fromLocalCache 是否来自本地缓存
     */
    @Override
    public void onPlayerTextSentence(int playType, Range range, int rangeId, boolean fromLocalCache) {
        if (playType != playingType) {
            return;
        }
        // The item works out the current sentence from the range and rangeId. The range it returns
        // is kept in sentenceRange, which new runs and seeks reset to null.
        sentenceRange = playItem.updateSentenceProgress(this, player, transactionId, null, range, rangeId, fromLocalCache);
    }

    private void resetTimers() {
        lastFirstPosition = -1;
        lastPosition = -1;
        speedStartTime = -1;
        speedMeasureTime = -1;
        speed = -1;
        Logging.d("qlin", "重置章节时间计算的参数. 1秒钟大约读的字数 ");
    }

    /**
     * 记录播放进度
     *
     * @param position 已读到的字数
     */
    private void recordProgress(int position) {
        // The first call after a reset only records the starting position and time.
        if (lastFirstPosition < 0) {
            lastFirstPosition = position;
            lastPosition = position;
            speedStartTime = System.currentTimeMillis();
            return;
        }
        // Updates are ignored until the position has moved more than 10 characters past
        // lastPosition.
        if (position - lastPosition <= 10) {
            return;
        }
        // len counts characters since the measurement started. If a stored chars count is larger,
        // an earlier measurement covered more text for this anchor and progress, so its stored
        // speed is broadcast instead.
        float len = position - lastFirstPosition;
        float savedChars = loadSavedChars();
        if (savedChars > 0 && savedChars > len) {
            float savedSpeed = loadSavedSpeed();
            broadcastSpeed(savedSpeed);
            return;
        }
        long now = System.currentTimeMillis();
        float expiredInSecond = (now - speedStartTime) / 1000.0f;
        // Example: a start at 100 and 120 four seconds later gives 20 / 4 = 5 chars per second.
        // The first value is always accepted. Later values are accepted only after 60 seconds, or
        // when they differ by half the current speed or more; at 5, a new 4.375 is dropped (0.625
        // < 2.5) and lastPosition is not moved.
        float speed = len / expiredInSecond;
        if (this.speed <= 0) {
            this.speed = speed;
            speedMeasureTime = now;
            lastPosition = position;
            broadcastSpeed(speed);
            saveSpeedStats(len, speed);
        } else if (now - speedMeasureTime > 60 * 1000) {
            this.speed = speed;
            speedMeasureTime = now;
            lastPosition = position;
            broadcastSpeed(speed);
            saveSpeedStats(len, speed);
        } else if (Math.abs(speed - this.speed) >= this.speed / 2) {
            this.speed = speed;
            lastPosition = position;
            speedMeasureTime = now;
            broadcastSpeed(speed);
            saveSpeedStats(len, speed);
        }
    }

    private void saveSpeedStats(final float chars, final float audioSpeed) {
        // Keys join the anchor name and playPosition, so each anchor and progress pair keeps its
        // own stored chars and speed.
        AnchorPreferences.getInstance().putFloatAsync(anchor.virtualAnchor.name + ":" + playPosition + ":chars", chars);
        AnchorPreferences.getInstance().putFloatAsync(anchor.virtualAnchor.name + ":" + playPosition + ":speed", audioSpeed);
    }

    private float loadSavedSpeed() {
        // Reached only after loadSavedChars returned a positive value, which requires a non-null
        // anchor.
        return AnchorPreferences.getInstance().getFloat(anchor.virtualAnchor.name + ":" + playPosition + ":speed", -1.0f);
    }

    private float loadSavedChars() {
        // Returns -1 when there is no anchor, which skips the stored-data branch of
        // recordProgress.
        if (anchor != null) {
            return AnchorPreferences.getInstance().getFloat(anchor.virtualAnchor.name + ":" + playPosition + ":chars", -1.0f);
        }
        return -1f;
    }

    private void broadcastSpeed(float audioSpeed) {
        // Text length is 0 when there is no item.
        int textLength = playItem != null ? playItem.getTextLength() : 0;
        Intent intent = new Intent("action.play.audio.time");
        intent.putExtra("play.text.length", textLength);
        intent.putExtra("play.audio.speed", audioSpeed);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public void onSpeakProgress(int position) {
        // Each spoken position feeds the speed measurement.
        recordProgress(position);
    }

    /**
     * 获取或创建播放参数
     *
     * @return 返回播放参数
     */
    private PlayConfig getOrCreateParams() {
        // Falls back to a new default config when there is no player or it has no config. Changes
        // made to that fallback reach a player only if one exists.
        PlayConfig params = null;
        if (null != player) {
            params = player.getConfig();
        }
        if (null == params) {
            params = PlayConfig.createDefault();
        }
        return params;
    }

    /**
     * 设置语速
     *
     * @param speed 要的语速
     */
    public void setSpeedRate(float speed) {
        // playPosition follows the new config's progress, so the speed measurement keys change
        // with it. The config is saved even when there is no player.
        PlayConfig params = getOrCreateParams();
        params.setSpeedScale(speed);
        playPosition = params.getProgress();
        PlayConfig.save(params);
        if (null != player) {
            player.setConfig(params);
        }
    }


    /**
     * 设置发音人
     *
     * @param anchor 目标发音人信息
     */
    public void setAnchor(final VirtualResult anchor) {
        // Null stops playback and clears the anchor without saving or broadcasting anything.
        if (anchor == null) {
            stopPlayback();
            this.anchor = null;
            return;
        }
        // The live player's config is updated in place when there is one; otherwise a new one is
        // built from the anchor.
        resetTimers();
        final VirtualResult oldAnchor = this.anchor;
        this.anchor = anchor;
        PlayConfig params = null;
        if (null != player) {
            params = player.getConfig();
        }
        if (null == params) {
            params = PlayConfig.fromResult(anchor);
            params.updateFrom(anchor);
        } else {
            params.updateFrom(anchor);
        }
        if (playingType == 2 && null != player) {
            // While busy, the open span is reported first. If the new anchor is the same result as
            // the old one, the method returns here without applying, saving or broadcasting.
            boolean busy = isPlayBusy();
            if (busy) {
                reportListenStats();
            }
            if (busy && oldAnchor != null && VirtualAnchorHelper.isSameResult(oldAnchor, this.anchor)) {
                return;
            }
            player.setConfig(params);
            playPosition = params.getProgress();
            // The presenter is told on the UI thread. busy is read again there, and a new span
            // opens only if playback is still busy at that moment.
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    boolean busy = isPlayBusy();
                    if (busy) {
                        markStartTime();
                    }

                    IBook book = playItem != null ? playItem.getBook() : null;
                    ReadListenPresenter.getInstance().onVirtualResult(book, busy, oldAnchor, anchor);
                }
            });
        }
        // Every path that reaches here saves the config and broadcasts the anchor, whether or not
        // a player exists.
        PlayConfig.save(params);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.anchor.changed").putExtra("key.cur.anchor", anchor));
    }

    /**
     * 获取发音人
     */
    public VirtualResult getAnchor() {
        return anchor;
    }


    /**
     * 拖动Seek时触发,根据百分比播放对应的文本
     */
    public int seekTo(float percent) {
        // percent must be within 0 to 100 inclusive; anything else returns -1 without touching
        // playback.
        if (percent < 0 || percent > 100) {
            return -1;
        }
        int offset = -1;
        sentenceRange = null;
        // busy is read before stopping. A seek during playback keeps the open span, while a seek
        // from a stopped state opens a new span and reports a start.
        boolean busy = isPlayBusy();
        resetTimers();
        switch (playingType) {
            case 2:
                if (player != null) {
                    player.stop();
                    transactionId++;
                    if (!busy) {
                        markStartTime();
                        IBook book = playItem != null ? playItem.getBook() : null;
                        ReadListenPresenter.getInstance().onPlayerStart(book);
                    }
                    // The item picks the offset for the percent and starts the player there. The
                    // method returns -1 when playingType is not 2 or there is no player.
                    offset = playItem.playByPercent(this, player, percent);
                }
                break;

            default:
                break;
        }
        MediaSessionHelper.getInstance().updatePlaybackState("seekTo");
        return offset;
    }

    /**
     * 从指定位置重新播放
     */
    public int playNewPosition(int offset, boolean previewMode) {
        if (playItem == null) {
            return -1;
        }
        sentenceRange = null;
        boolean tmp = isPlayBusy();
        resetTimers();
        // An existing player is paused and reused rather than rebuilt. Only a missing one is
        // created, from the current anchor and background audio URL.
        if (null == player) {
            rebuildPlayer(2);
        } else {
            player.pausePlayer();
        }
        playingType = 2;
        transactionId++;
        if (!tmp) {
            markStartTime();
            IBook book = playItem != null ? playItem.getBook() : null;
            ReadListenPresenter.getInstance().onPlayerStart(book);
        }
        // A negative offset from the item stops the player, and that negative value is returned.
        offset = playItem.playFromOffset(this, player, offset, previewMode);
        if (offset < 0 && player != null) {
            player.stop();
        }
        MediaSessionHelper.getInstance().updatePlaybackState("playNewPosition");
        return offset;
    }

    public int getNoPosition() {
        return -1;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public boolean isCurrentTransaction(int transactionId) {
        // Returns false after release, whatever id is passed.
        return !released && this.transactionId == transactionId;
    }

    public static void stopPlayerService() {
        PlayerService player = HMApp.getPlayer();
        if (null != player) {
            player.stopPlayback();
        }
    }

    /**
     * 正在播放时暂停当前的听书
     */
    public static void pauseIfPlaying() {
        PlayerService player = HMApp.getPlayer();
        if ((null != player) && (player.isPlaying())) {
            player.pause();
        }
    }

    /**
     * 播放类型是否为文本播放
     */
    public static boolean isPausedState() {
        PlayerService player = HMApp.getPlayer();
        // Returns true once any playback method has set playingType to 2; pause and stop leave
        // that value in place.
        return (null != player) && (player.getPlayingType() == 2);

    }

    public static int getSavedMode() {
        PlayerService player = HMApp.getPlayer();
        // Without a service, the saved default progress is returned.
        return (null == player) ? PlayConfig.createDefault().getProgress() : player.playPosition;
    }

    /**
     * 确定播放器是否正在播放
     */
    public static boolean isPlayingNow() {
        PlayerService player = HMApp.getPlayer();
        return (null != player) && player.isPlaying();
    }

    /**
     * 获取播放状态
     */
    public static int getPlayStateStatic() {
        PlayerService player = HMApp.getPlayer();
        return null == player ? 0 : player.getPlayState();
    }

    /**
     * 判断是否与当前播放的书籍相同
     *
     */
    public static boolean isSameBook(IBook book) {
        // A null book, no service, no current item or no current book all give false; otherwise
        // book ids are compared with TextUtils.equals.
        boolean same = false;
        if (book == null) {
            return same;
        }
        PlayerService player = HMApp.getPlayer();
        if ((null != player) && (null != player.playItem)) {
            IBook curBook = player.playItem.getBook();
            if (null != curBook) {
                same = TextUtils.equals(book.getBookId(), curBook.getBookId());
            }
        }
        return same;
    }

    /**
     * 判断是否是同一本书的相同章节
     *
     * @return true表示相同章节  false表示不同章节
     */
    public static boolean isSameChapter(IBook book, String index) {
        boolean isSameChapter = false;
        if (book == null || index == null) {
            return isSameChapter;
        }

        PlayerService player = HMApp.getPlayer();
        if (player == null) {
            return isSameChapter;
        }

        if (player.playItem != null) {
            if (isSameBook(book)) {
                PlayItem item = player.playItem;
                // Each item type keeps its chapter differently. Novels compare the chapter index
                // string. EPUB compares the 0-based spine index plus one as text, so spine 4
                // matches "5". Local TXT compares its chapter index. Any other item type gives
                // false.
                if (item instanceof NovelTextPlayItem) {
                    IChapter curChapter = ((NovelTextPlayItem) item).getChapter();
                    isSameChapter = curChapter != null && index.equals(curChapter.getChapterInfo().getChapterIndex());
                } else if (item instanceof BaseEPubTextPlayItem) {
                    isSameChapter = TextUtils.equals(index, String.valueOf(((BaseEPubTextPlayItem) item).getSpineIndex() + 1));
                } else if (item instanceof LocalTxtPlayItem) {
                    isSameChapter = TextUtils.equals(((LocalTxtPlayItem) item).getChapterIndex(), index);
                }
            }
        }
        return isSameChapter;
    }

    private boolean isPlayBusy() {
        // Busy means the prepare or playing state; it decides whether stats are reported and
        // whether spans are reopened.
        return NumberUtils.isIn(getPlayState(), PlayState.STATE_PREPARE, PlayState.STATE_PLAYING);
    }

    public static IChapter getCurrentChapter() {
        PlayerService player = HMApp.getPlayer();
        // Only novel items expose a chapter here; getPlayingChapter also covers local TXT and web
        // books.
        return (player == null)
                ? null
                : player.playItem != null && player.playItem instanceof NovelTextPlayItem
                ? ((NovelTextPlayItem) player.playItem).getChapter() : null;
    }

    public IBook getCurrentBook() {
        if (playItem == null) {
            return null;
        }
        return playItem.getBook();
    }

    public IChapter getPlayingChapter() {
        IChapter chapter = null;
        if (playItem != null) {
            if (playItem instanceof LocalTxtPlayItem) {
                chapter = ((LocalTxtPlayItem) playItem).getChapter();
            } else if (playItem instanceof NovelTextPlayItem) {
                chapter = ((NovelTextPlayItem) playItem).getChapter();
            } else if (playItem instanceof WebBookPlayItem) {
                chapter = ((WebBookPlayItem) playItem).getChapter();
            }
        }
        return chapter;
    }

    private void reportListenStats() {
        // Example: a span opened at 10000 ms and reported at 70000 ms records 60000 ms. The anchor
        // and engine come from the service in HMApp, and stay empty strings when it or its anchor
        // is missing; the book comes from this instance.
        if (listenStartTime > 0) {
            long duration = System.currentTimeMillis() - listenStartTime;
            listenStartTime = 0;
            int playingPos = 0;
            String chosenAnchor = "";
            String engineType = "";
            PlayerService player = HMApp.getPlayer();
            if (player != null) {
                playingPos = PlayerService.getSavedMode();
                VirtualResult anchor = player.getAnchor();
                if (anchor != null && anchor.virtualAnchor != null) {
                    chosenAnchor = anchor.virtualAnchor.name;
                    engineType = player.getOrCreateParams().engineType;
                }
            }
            AnalyticsEvents.listenBookShow(duration, getCurrentBook(), playingPos, chosenAnchor, engineType);
            // bookListener is notified after each report that had an open span.
            if (bookListener != null) {
                bookListener.onPlayStart();
            }
        }
    }

    private void markStartTime() {
        listenStartTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        release();
        EventBusManager.unregister(this, EventType.USER);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(UserPairEvent event) {
        // A user change stops playback only when something is playing with a user-voice anchor;
        // other anchors keep playing.
        if (isPlaying() && anchor != null && anchor.virtualAnchor.isUserVoice()) {
            stopPlayback();
        }
    }

    /**
     * 通过url查找当前播放的电子书籍章节
     *
     * @param matchWhat 匹配项
     * @return 匹配的当前播放章节，没有则为null
     */
    public static WebChapterSet findMatchingChapter(WebChapterSet matchWhat) {
        // Only a web-book item can match, and it needs the same book id and the same chapter URL.
        // On a match the current chapter object is returned rather than the argument.
        WebChapterSet findResult;
        PlayerService playerService = HMApp.getPlayer();
        if (playerService == null) {
            return null;
        }
        if (matchWhat == null) {
            return null;
        }
        if (playerService.playItem instanceof WebBookPlayItem) {
            WebChapterSet curChapter = ((WebBookPlayItem) playerService.getPlayItem()).getChapter();
            if (curChapter == null) {
                return null;
            }
            if (TextUtils.equals(curChapter.getBookId(), matchWhat.getBookId())
                    && TextUtils.equals(matchWhat.getChapterInfo().getUrl(), curChapter.getChapterInfo().getUrl())) {
                findResult = curChapter;
            } else {
                findResult = null;
            }
            return findResult;
        }
        return null;
    }

    /**
     * 设置播放回调
     *
     * @param bookListener 播放回调
     */
    public void setBookListener(PlaybackCallback bookListener) {
        this.bookListener = bookListener;
    }

    /**
     * 获取播放器
     * 如果播放器此时处于未播放状态，可能返回null
     */
    public TtsPlayer getPlayer() {
        return player;
    }

    /**
     * 获得播放回调
     */
    public PlaybackCallback getBookListener() {
        return bookListener;
    }

    /**
     * 用于设置回调接口
     */
    public interface PlayCallback {
        void onStart();
        void onStateChange(int state);
        void onResult(Object result);
        void onComplete();
        void onError(Object extras);
    }

    /**
     * 本地binder, 通过此类和client相连
     */
    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    private void requestAudioFocus() {
        // The helper is null only before onCreate has set it up.
        if (autoResumeHelper != null) {
            autoResumeHelper.requestFocus();
        }
    }
}
