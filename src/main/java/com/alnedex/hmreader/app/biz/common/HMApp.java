/*
 * Application entry point that sets up SDKs, lifecycle callbacks and storage cleanups according to
 * which process is starting, and that owns the connection to the playback service. onCreate reads
 * the current process name. The main process gets the full setup, a process whose name contains
 * ":declare" gets only the logging and statistics callbacks, and every process past the LeakCanary
 * check gets download and message-module setup. Startup also runs two cleanups: one for offline
 * .jet files, gated by a stored version number, and one on a background executor for downloaded
 * book audio. The static app field lets getPlayer and other static callers reach this instance,
 * while the service reference is filled asynchronously by PlayerServiceConnection.
 */
package com.alnedex.hmreader.app.biz.common;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.huawei.android.hms.agent.HMSAgent;
import com.iflytek.drip.DripPay;
import com.iflytek.drip.DripPayConfig;
import com.iflytek.drip.exception.DripPayException;
import com.iflytek.drip.filetransfersdk.http.volley.DownloadMgrCreator;
import com.iflytek.drip.filetransfersdk.http.volley.DownloadMgrParams;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.mobileapm.agent.MobileApmAgent;
import com.iflytek.statssdk.Logger;
import com.iflytek.statssdk.interfaces.ILogConfiguration;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.voiceplatform.VoicePlatform;
import com.iflytek.ys.common.speech.SynthesizerFactory;
import com.iflytek.ys.common.speech.entities.TTSEngineConfig;
import com.iflytek.ys.common.speech.interfaces.IAudioProcessor;
import com.iflytek.ys.common.speech.interfaces.ISynthesizer;
import com.iflytek.ys.core.util.system.IflyEnviroment;
import com.mob.MobSDK;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ForegroundTracker;
import com.alnedex.hmreader.app.ad.AdHelper;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.purchase.AddWhiteBlankPrompt;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.OppActFragmentCallback;
import com.alnedex.hmreader.app.biz.converter.clipboard.ClipboardUrlHandler;
import com.alnedex.hmreader.app.biz.crash.CrashHelperFactory;
import com.alnedex.hmreader.app.biz.message.IMessageModule;
import com.alnedex.hmreader.app.biz.message.MessageHandler;
import com.alnedex.hmreader.app.biz.message.MessageProcessorFactory;
import com.alnedex.hmreader.app.biz.message.UserTypeMessageFilter;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.message.impl.MessageLifecycleCallback;
import com.alnedex.hmreader.app.biz.nightmode.NightModeHelper;
import com.alnedex.hmreader.app.biz.nightmode.b.ButtonSkinHandler;
import com.alnedex.hmreader.app.biz.nightmode.b.DraweeShadowSkinHandler;
import com.alnedex.hmreader.app.biz.nightmode.b.TabSelectedTextColorSkinHandler;
import com.alnedex.hmreader.app.biz.nightmode.b.TabTextColorSkinHandler;
import com.alnedex.hmreader.app.biz.tts.volume.VolumeRaiseManager;
import com.alnedex.hmreader.app.biz.logrecord.BlcLogRecorder;
import com.alnedex.hmreader.app.biz.user.download.localdata.AudioDownloadRecordStore;
import com.alnedex.hmreader.common.permission.PermissionRequester;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.download2.DownloadClearer;
import com.alnedex.hmreader.common.util.AppVersionHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.UpdateState;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import org.greenrobot.greendao.DaoLog;
import org.greenrobot.greendao.query.QueryBuilder;

public class HMApp extends IflyApplication {

    public static final String STARTUP_TAG = "HMAPP-STARTUP";
    private static final String TAG = "HMApp";
    /**
     * Preference key holding the jet-file version last cleaned for. It is read with a default of
     * 0, so a fresh install, or any older stored value, triggers the full .jet sweep in
     * removeAllOfflineJetsIfNeeded.
     */
    private static final String KEY_NEED_REMOVE_OFFLINE_ANCHORS = "key.need.remove.offline.anchors";
    /**
     * Preference key for a newline-separated list of absolute .jet paths. addInvalidJetFile queues
     * paths here, and removeInvalidJetsFiles deletes them on a later start.
     */
    private static final String KEY_INVALID_JET_FILES = "key.invalid.jet.files";
    /**
     * Version written after every cleanup pass. A stored value different from this means the
     * anchor directory may still hold .jet files from before this version.
     */
    private static final int VALID_ANCHOR_JET_FILE_VERSION = 1;

    /**
     * True until the user's location has been uploaded once (LocationReceiver clears it).
     */
    public static boolean isNeedCheckLocation = true;

    /**
     * Tracks whether the service connection is live. onServiceConnected sets it;
     * onServiceDisconnected and stopPlayerService clear it.
     */
    private boolean isBindService;
    /**
     * The same object must be passed to bindService and later to unbindService in
     * stopPlayerService. bindPlayerService recreates it if it is null.
     */
    private ServiceConnection conn = new PlayerServiceConnection();
    /**
     * Stays null until the asynchronous bind completes, and goes back to null after a disconnect
     * or stopPlayerService, so readers must handle null.
     */
    private PlayerService playerService;

    private static HMApp app;

    private class PlayerServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The flag is raised before the cast. It therefore stays true even when the binder
                // is not a PlayerService.LocalBinder and the cast throws into the catch below.
                isBindService = true;
                PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
                playerService = binder.getService();
            } catch (Throwable throwable) {
                Logging.e("wsun", throwable.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBindService = false;
            playerService = null;
        }
    }

    /**
     * Read each time the statistics logger reports a uid rather than captured at init, so a
     * listener set after onCreate still receives later uid callbacks.
     */
    private StringCallback2 onGetLoggerUidListener;

    public void setOnGetLoggerUidListener(StringCallback2 onGetLoggerUidListener) {
        this.onGetLoggerUidListener = onGetLoggerUidListener;
    }

    public HMApp() {
        Logging.d(STARTUP_TAG, "HMApp被创建: " + this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logging.i(TAG, "ABTEST HMApp onCreate");
        // Assigned before the LeakCanary early return, so getApp works in every process, including
        // the analyzer process.
        app = this;
        if (IflyHelper.supportHuaweiLoginAndBuy(this)){
            HMSAgent.init(this);
        }
        // The analyzer process returns here and none of the setup below runs there. HMSAgent is
        // initialized above this check, so it still runs in that process when supported.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // LeakCanary的分析进程中不做其他初始化
            return;
        }
        LeakCanary.install(this);

        String processName = IflyHelper.getCurrentProcessName(this);
        Logging.d(TAG, "进程启动: " + processName);
        // Runs synchronously before any SDK setup; removeAllOfflineJetsIfNeeded describes the
        // version gate.
        removeAllOfflineJetsIfNeeded();
        // Only schedules the audio cleanup; the deletion itself runs on CommonExecutor.
        removeAllDownloadedAudioFilesIfNeed();
        AppVersionHelper.recordCurrentVersion();
        setPayConfig();
        FlowerCollector.setDebugMode(IflyHelper.isDebug());
        FlowerCollector.setCollectWfEnable(true);
        FlowerCollector.openPageMode(true);
        FlowerCollector.setChannel(IflyHelper.getChannel(this));
        Dispatch.getInstance(); // 初始化dispatch
        Logger.setDebugable(IflyHelper.isDebug());
        // Example: "pkg" and "pkg:declare" both pass, "pkg:push" fails, and a null name fails on
        // the null check.
        boolean isProcessToCache = processName != null && (!processName.contains(":") || processName.contains(":declare"));
        if (isProcessToCache) {
            addActivityLifecycleCB(new ActivityLogCallback());
            addFragmentLifecycleCallback(new LogFragmentCallback());
            if (!processName.contains(":")) {
                addActivityLifecycleCB(new AddWhiteBlankPrompt());
            }
            // The IStatsDataInterface forwards the logger's uid to onGetLoggerUidListener and
            // requests real-time logging. Its other two callbacks do nothing.
            Logger.init(getApplicationContext(), new IStatsDataInterface() {

                @Override
                public void initConfig(Context context, ILogConfiguration iLogConfiguration) {
                }

                @Override
                public void onUid(String s) {
                    Logging.w(TAG, "ABTEST HMApp onCreate Logger.init s =" + s);
                    if (onGetLoggerUidListener != null) {
                        onGetLoggerUidListener.onResult(s);
                    }
                }

                @Override
                public void onLoggerInitCompleted() {
                }

                @Override
                public boolean isActiveLogRealTime() {
                    return true;
                }

            });
            initAppPerformanceMonitor();
        }
        // True only for a process name without a colon. For "pkg:declare" this is false, even
        // though isProcessToCache was true.
        boolean isProcessToInit = processName != null && !processName.contains(":");
        if (isProcessToInit) {
            // Binding starts here, but playerService stays null until onServiceConnected runs
            // later.
            bindPlayerService();
            Logging.setEnabled(true);
            //初始化语音库
            createSynthesize(this);
            // 声音训练平台，与语音库用同一个讯飞应用id（没有密钥）
            VoicePlatform.initialize(this, getString(R.string.iflytek_app_id_for_msc), null);
            //初始化Crash系统
            initCrashSdk();
            //初始化图片库
            Fresco.initialize(this);
            // 其他SDK在后台初始化
            initInBackground();
            // 初始化AD
            initAdConfig();

            //权限管理。
            PermissionRequester.initialize(this);
            // 换肤
            initSkin();
        }
        //下载相关的初始化
        initDownloadInfo();
        //初始化MessageModule
        initMessageModule();
        // Same main-process test as above. It is repeated because the download and message setup
        // in between must run in every process.
        if (isProcessToInit) {
            // 注册Fragment声明周期的回调函数
            registerFragmentCallbacks();
            //Activity生命周期监听器
            addActivityLifecycleCB(ForegroundTracker.getInstance());
            MessageLifecycleCallback messageCallback = MessageLifecycleCallback.getInstance();
            messageCallback.setMessageView(new ClipboardUrlHandler());
            addActivityLifecycleCB(messageCallback);
            initX5WebView();
        }
    }

    /**
     * Registers four custom skin attribute handlers before loading any skin. It then applies
     * either the night skin or the default skin, according to the ReadSettings night-mode flag.
     */
    private void initSkin() {
        SkinManager.getInstance().init(this);
        SkinManager.getInstance()
                .registerSkinAttrHandler("draweeShadow", new DraweeShadowSkinHandler())
                .registerSkinAttrHandler("xTabSelectedTextColor", new TabSelectedTextColorSkinHandler())
                .registerSkinAttrHandler("xTabTextColor", new TabTextColorSkinHandler())
                .registerSkinAttrHandler("button", new ButtonSkinHandler());

        if (ReadSettings.isNightMode(this)) {
            Logging.d(TAG, "initSkin() change to night mode");
            NightModeHelper.getInstance().loadNightSkin();
        } else {
            Logging.d(TAG, "initSkin() change to day mode");
            NightModeHelper.getInstance().restoreDefaultSkin();
        }
    }

    /**
     * Static and given a Context, so it uses no HMApp instance state. The user id is read once
     * here, so the synthesizer gets the id that is known at startup.
     */
    private static void createSynthesize(Context context) {
        SynthesizerFactory.setLogEnable(IflyHelper.hasLog());
        SynthesizerFactory.init(context);
        IflyEnviroment.initEnviroment(context);
        TTSEngineConfig config = new TTSEngineConfig();
        config.setDownloadFrom(String.valueOf(IflyHelper.getChannelId(context)));
        config.setTimeout(10000);
        config.setMscAppId(context.getString(R.string.iflytek_app_id_for_msc));
        config.setDripMscAppId("YOUR_DRIP_MSC_APP_ID");
        config.setMSCServerUrl("http://dev.voicecloud.cn:1028/index.htm");
        config.setDripServerUrl("tts.xfinfr.com:80");
        config.setUid(ModuleRegistry.getUserModule().getUserId());
        ISynthesizer synthesizer = SynthesizerFactory.createSynthesize(context, config);
        synthesizer.setLogCallback(new BlcLogRecorder());
        // Each buffer the synthesizer passes to this processor is replaced by the result of
        // VolumeRaiseManager.amplify.
        synthesizer.setAudioProcessor(new IAudioProcessor() {
            @Override
            public byte[] process(byte[] bytes) {
                return VolumeRaiseManager.getInstance(context).amplify(bytes);
            }
        });
        // init is called last, after the log callback and the audio processor are attached.
        synthesizer.init();
    }

    private void initCrashSdk() {
        // Channel id and user id, as known at startup, are set on the crash helper before init.
        CrashHelperFactory.getHelper().setChannelId(String.valueOf(IflyHelper.getChannelId(this))).setUserId(ModuleRegistry.getUserModule().getUserId()).init(this);
    }

    private void initX5WebView(){
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // HMSAgent is destroyed only when the channel is one of the two listed names.
        if (IflyHelper.getChannel(this).equals("huawei") || IflyHelper.getChannel(this).equals("ceshi")){
            HMSAgent.destroy();
        }
    }

    private void registerFragmentCallbacks() {
        addFragmentLifecycleCallback(new com.alnedex.hmreader.app.biz.converter.OppActFragmentCallback());
    }

    /**
     * startService runs before bindService, so the service stays running as a started service
     * after it is unbound; stopPlayerService ends it with stopSelf. Any exception from either call
     * is swallowed, leaving playerService null.
     */
    private void bindPlayerService() {
        try {
            Intent service = new Intent(this, PlayerService.getServiceClass());
            startService(service);
            if (conn == null) {
                conn = new PlayerServiceConnection();
            }
            bindService(service, conn, BIND_AUTO_CREATE);
        } catch (Throwable e) {
        }
    }

    /**
     * Order matters: the player is released while still bound, then unbound, then the started
     * service is stopped. If unbindService throws, for example because conn is not bound,
     * ExceptionHandler receives the exception, and both stopSelf and the null reset are skipped.
     */
    public void stopPlayerService() {
        try {
            Logging.d("player-qlan", "stopPlayerService 1");
            if (playerService != null) {
                playerService.release();
            }
            Logging.d("player-qlan", "stopPlayerService 2");
            unbindService(conn);
            isBindService = false;
            Logging.d("player-qlan", "stopPlayerService 3");
            if (playerService != null) {
                playerService.stopSelf();
            }
            playerService = null;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Triggers a new bind when no service is held, but returns the field immediately. Because the
     * connection arrives asynchronously, the first call after startup or after stopPlayerService
     * returns null.
     */
    public static PlayerService getPlayer() {
        final HMApp app = HMApp.getApp();

        if (app.playerService == null) {
            app.bindPlayerService();
        }
        return app.playerService;
    }

    /**
     * Builds the payment config from two string resources and the debug flag. An initialization
     * failure is logged and startup continues.
     */
    private void setPayConfig() {
        DripPayConfig.Builder builder = new DripPayConfig.Builder();
        builder.setWxAppId(getString(R.string.wxpay_appid));
        builder.setWxPartnerId(getString(R.string.wxpay_partnerid));
        builder.setDebugMode(IflyHelper.isDebug());
        DripPayConfig payConfig = builder.build();
        try {
            DripPay.initialize(this, payConfig);
        } catch (DripPayException e) {
            Logging.e(TAG, "setPayConfig failed", e);
        }
    }

    @TargetApi(11)
    private void initInBackground() {
        // The background work runs in this order: update state setup, SQL and value logging on the
        // query builder, MobSDK init, the cellular-playback warning flag, the PreferenceUtils
        // clear, and deletion of unfinished download tasks.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                UpdateState.init(HMApp.this);
                QueryBuilder.LOG_SQL = true;
                QueryBuilder.LOG_VALUES = true;
                DaoLog.isLoggable(3);
                MobSDK.init(HMApp.this);
                PreferenceUtils.getInstance().putBoolean("warning_when_play_use_cellular", true);
                // PreferenceUtils.clear removes only the VIP bubble flag, so the write above stays.
                PreferenceUtils.getInstance().clear();
                clearAppUnfinishedDownloadTasks();
                return null;
            }
        };

        // On API 11 and above the task goes to the shared thread pool rather than the default
        // serial executor. Older versions fall back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Returns null until onCreate assigns it.
     */
    public static HMApp getApp() {
        return app;
    }

    /**
     * Calls AdHelper.release at startup. Any exception goes to ExceptionHandler instead of
     * aborting onCreate.
     */
    private void initAdConfig() {
        try {
            AdHelper.release();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can be loaded by anything onCreate touches. Tinker is installed immediately after it.
        super.attachBaseContext(base);
        MultiDex.install(this);
        Beta.installTinker();
    }

    /**
     * Appends the absolute path to the newline-separated list unless the stored string already
     * contains it. Example: with "\n/a.jet" stored, adding /b.jet stores "\n/a.jet\n/b.jet", and
     * adding /a.jet again changes nothing. A null file is ignored.
     */
    public static void addInvalidJetFile(File jetFile) {
        if (jetFile != null) {
            String invalidFiles = PreferenceUtils.getInstance().getString(KEY_INVALID_JET_FILES);
            String jetFilePath = jetFile.getAbsolutePath();
            if (!invalidFiles.contains(jetFilePath)) {
                invalidFiles = invalidFiles + "\n" + jetFilePath;
                PreferenceUtils.getInstance().putString(KEY_INVALID_JET_FILES, invalidFiles);
            }
        }
    }

    /**
     * Reads the list with a null default and returns early if it is blank. Example:
     * "\n/a.jet\n/b.jet" splits into "", "/a.jet" and "/b.jet". The empty entry is skipped and
     * both files are deleted. The key is then removed whether or not each delete succeeded.
     */
    private void removeInvalidJetsFiles() {
        String invalidJets = PreferenceUtils.getInstance().getString(KEY_INVALID_JET_FILES, null);
        if (StringUtils.isBlank(invalidJets)) {
            return;
        }
        String[] invalidJetArr = invalidJets.split("\n");
        if (invalidJetArr != null && invalidJetArr.length > 0) {
            for (String jetPath : invalidJetArr) {
                if (StringUtils.isBlank(jetPath)) {
                    continue;
                }
                Log.d("qlan", "正在删除: " + jetPath);
                new File(jetPath).delete();
            }
            PreferenceUtils.getInstance().remove(KEY_INVALID_JET_FILES);
        }
    }

    /**
     * Example: a fresh install reads 0, and since 0 is not 1, every .jet file in the anchor
     * directory is deleted. The finally block then stores 1, so the next start takes the else
     * branch and only deletes queued invalid files.
     */
    private void removeAllOfflineJetsIfNeeded() {
        int versionCode = PreferenceUtils.getInstance().getInt(KEY_NEED_REMOVE_OFFLINE_ANCHORS, 0);
        try {
            if (versionCode != VALID_ANCHOR_JET_FILE_VERSION) {
                Log.d("qlan", "正在删除老的不兼容的jet文件");
                File anchorParent = FileManager.getInstance().getAnchorDir(2);
                File[] anchors = anchorParent.listFiles();
                // An early return on an empty or missing listing still runs the finally block, so
                // the version is recorded and the sweep is not repeated.
                if (ListUtils.isEmpty(anchors)) {
                    return;
                }
                for (File anchorFile : anchors) {
                    if (anchorFile != null && anchorFile.getAbsolutePath().endsWith(".jet") && anchorFile.exists()) {
                        anchorFile.delete();
                    }
                }
            } else {
                //处理之前缓存的不可用的jet文件
                removeInvalidJetsFiles();
            }
        } finally {
            // Written whether the branch finished, returned early or threw, so the full sweep runs
            // once per version mismatch.
            PreferenceUtils.getInstance().putInt(KEY_NEED_REMOVE_OFFLINE_ANCHORS, VALID_ANCHOR_JET_FILE_VERSION);
        }
    }

    //移除已下载的audio文件
    private void removeAllDownloadedAudioFilesIfNeed() {

        // For each record whose outer type is "book", deletes the .mp3 files in that book's audio
        // directory and then the directory itself. File.delete fails on a non-empty directory, so
        // any remaining non-.mp3 file keeps the directory in place.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    List<AudioDownloadRecord> downloadRecordList = AudioDownloadRecordStore.getInstance().listAll();
                    if (!ListUtils.isEmpty(downloadRecordList)) {
                        for (AudioDownloadRecord audioDownloadRecord : downloadRecordList) {
                            if (audioDownloadRecord == null) {
                                continue;
                            }
                            String audioOuterType = audioDownloadRecord.getOuterType();
                            if ("book".equals(audioOuterType)) {
                                String audioOuterId = audioDownloadRecord.getOuterId();
                                File audioDir = FileManager.getInstance().getAudioDir(audioOuterId);
                                File[] audioFiles = audioDir.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File file) {
                                        return file.getPath().endsWith(".mp3");
                                    }
                                });
                                if (audioFiles != null) {
                                    for (File audioFile : audioFiles) {
                                        boolean isDeleteSuccessful = audioFile.delete();
                                        if (isDeleteSuccessful) {
                                            Logging.d("wsun", "删除音频文件" + audioFile.getAbsolutePath() + "成功");
                                        } else {
                                            Logging.d("wsun", "删除音频文件" + audioFile.getAbsolutePath() + "失败");
                                        }
                                    }
                                }
                                boolean isDelSuccessful = audioDir.delete();
                                if (isDelSuccessful) {
                                    // A successful directory delete removes all records from the
                                    // store at once. Records already held in downloadRecordList
                                    // are still iterated.
                                    AudioDownloadRecordStore.getInstance().deleteAll();
                                    Logging.d("wsun", "删除音频文件夹" + audioDir.getAbsolutePath() + "成功");
                                } else {
                                    Logging.d("wsun", "删除音频文件夹" + audioDir.getAbsolutePath() + "失败");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the whole pass with only this log line, and the remaining
                    // records are not processed.
                    Logging.e("wsun", "删除已下载的音频文件出现异常");
                }
            }
        };
        CommonExecutor.execute(runnable);
    }

    private void initMessageModule() {
        IMessageModule messageModule = ModuleRegistry.getMessageModule();
        // Routes each dispatched message to the processor that MessageProcessorFactory picks from
        // envelope.message, passing context, envelope and event through unchanged.
        messageModule.setMessageHandler(new MessageHandler() {
            @Override
            public void dispatch(Context context, MessageEnvelope envelope, int event) {
                MessageProcessorFactory.createProcessor(envelope.message).dispatch(context, envelope, event);
            }
        });
        messageModule.addMessageFilter(new UserTypeMessageFilter());
    }

    private void initAppPerformanceMonitor() {
        // The same two identifiers are passed to both init and startApmModule.
        MobileApmAgent.init(this, "mbd", "mmtc");
        MobileApmAgent.startApmModule("mbd", "mmtc");

    }

    /**
     * Runs inside the background task and uses the static app. Every task still listed as
     * downloading at startup is deleted, and any failure is ignored.
     */
    private void clearAppUnfinishedDownloadTasks() {
        try {
            DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance(app);
            List<DownloadTask> downloadingTasks = downloadTaskManager.getDownloadingTask();
            if (ListUtils.isEmpty(downloadingTasks)) {
                return;
            }
            for (DownloadTask downloadingTask : downloadingTasks) {
                downloadTaskManager.deleteDownloadTask(downloadingTask);
            }
        } catch (Exception ignored) {
        }
    }

    private void initDownloadInfo() {
        // Sets the download manager's max task number to 3 with debug off. Legacy tasks are
        // cleared only after the manager is configured.
        DownloadMgrParams downloadMgrParams = new DownloadMgrParams.Builder()
                .appendMaxDownloadTaskNumber(3)
                .appendIsDebug(false)
                .build();
        DownloadMgrCreator.instance().init(downloadMgrParams);
        DownloadClearer.clearLegacyTasks(this);
    }

    /**
     * Filled on the first getResources call and never reset afterwards, so every later call
     * returns that same object.
     */
    private Resources resources;

    @Override
    public Resources getResources() {
        if (resources == null) {
            resources = super.getResources();
        }
        return resources;
    }
}
