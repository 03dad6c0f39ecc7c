/*
 * Drives the splash screen: once the database init reports its first migration step, it shows the
 * splash, starts a 5-second fallback countdown, loads the bottom tabs and requests the system
 * config. The config outcome sets an int state field and calls finishLoading, which shows the
 * guide to first-time users or tries the splash ad for returning ones. The countdown message,
 * delivered through SplashHandler, ends in onCountdownEnd. That method reads the same state to
 * open the guide, enter the main page via showCountdown, or do nothing. startSplash starts the
 * flow, and detachView stops pending loads and the countdown.
 */
package com.alnedex.hmreader.app.biz.common.presenter2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.MarketPreference;
import com.alnedex.hmreader.app.ad.AdLoader;
import com.alnedex.hmreader.app.ad.container.AdContainerHost;
import com.alnedex.hmreader.app.ad.loader.AdConfigsLoader;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.backaudio.local.BackAudioPreference;
import com.alnedex.hmreader.app.biz.book.backaudio.presenter.BackAudioMainPresenter;
import com.alnedex.hmreader.app.biz.book.purchase.AddWhiteBlankPrompt;
import com.alnedex.hmreader.app.biz.common.presenter.ActivityPresenter;
import com.alnedex.hmreader.app.biz.common.presenter.Presenter;
import com.alnedex.hmreader.app.biz.common.domain.TabInfo;
import com.alnedex.hmreader.app.biz.config.callback.ConfigView;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.sysconfig.ConfigPresenter;
import com.alnedex.hmreader.app.biz.oppact.impl.OppModule;
import com.alnedex.hmreader.app.biz.shelf.sync.ShelfUploader;
import com.alnedex.hmreader.common.db.DaoManager;
import com.alnedex.hmreader.db.DbOpenHelper;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 闪屏页呈现者
 */
public class SplashPresenter extends BasePresenter<SplashPresenter.SplashView> {

    /**
     * Becomes true at the first migration step reported by the database init; once set, later
     * startSplash calls skip the init and go straight to proceedAfterConfig.
     */
    private boolean configCached = false;

    /**
     * Callbacks the splash screen implements; showCountdown(0) is used to enter the main page at
     * once, and showCountdown(1000) is used when the guide opens.
     */
    public interface SplashView {
        void showSplash();
        void showTabs(List<TabInfo> tabs);
        void showConfigResult(boolean success);
        void showLoadError();
        void hideSplash();
        void showGuideView();
        void showCountdown(int second);
    }

    // 启动时间戳，用于计算各阶段耗时
    private long startTime;

    // 主线程Handler，用于处理倒计时逻辑
    private SplashHandler handler = new SplashHandler(this);

    /**
     * Read once in the constructor and fixed for this presenter's life, so it alone picks the
     * guide branch or the ad branch in finishLoading and onCountdownEnd.
     */
    private boolean isFirstLaunch;

    private Context context;

    private OppModule oppActManager = OppModule.getInstance();

    /**
     * guideShown keeps the guide from opening twice when both the config result and the countdown
     * end try to open it; countdownFinished is set when a countdown message is handled and reset
     * by startCountdown.
     */
    private boolean guideShown = false;
    private boolean countdownFinished = false;


    private AdLoader adLoader;
    private Disposable operationDisposable;
    private Presenter tabRepository;
    /**
     * Returned by isConfigLoaded: true after the database reports a version change, false again
     * while a migration step runs.
     */
    private boolean configLoaded;
    /**
     * Set to true whenever the view is sent to showCountdown, and reset by startSplash.
     */
    private boolean mainShown = false;
    private AdContainerHost adCallback;


    /**
     * Holds the presenter weakly, so a queued countdown message does not keep it alive; a message
     * arriving after the presenter was collected is dropped. Only what == 10, the code every
     * countdown message here uses, is acted on.
     */
    private static class SplashHandler extends Handler {

        private final WeakReference<SplashPresenter> presenterRef;

        SplashHandler(SplashPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashPresenter presenter = presenterRef.get();
            if (presenter != null && msg.what == 10) {
                presenter.onCountdownEnd();
            }
        }
    }


    /**
     *                       初始化
     ************************************************************************/

    public SplashPresenter(HMBaseActivity activity, AdContainerHost adCallback) {
        this.context = activity;
        this.isFirstLaunch = checkFirstLaunch();
        this.tabRepository = new ActivityPresenter(activity);
        this.adCallback = adCallback;
    }


    /**
     *                       启动闪屏页逻辑
     ************************************************************************/

    public void startSplash() {
        // startTime is the base for every logged elapsed value and for the 1500 ms minimum in
        // handleAdFailure, so it is set before anything else runs.
        this.startTime = System.currentTimeMillis();
        Logging.d("Splash", "[0ms] 进入闪屏");
        this.mainShown = false;

        // Drops an operation subscription and ad load left from an earlier run, so their results
        // cannot act on this run.
        cancelPendingLoads();

        loadConfig();
    }

    /**
     * State values are only compared for equality, so their numbering carries no order;
     * requestConfig, showAd and showGuide set them, and onCountdownEnd branches on them.
     */
    private static final int STATE_IDLE = 0;           // 空闲
    private static final int STATE_CONFIG_LOADING = 1; // 请求系统配置接口
    private static final int STATE_CONFIG_ERROR = 4;   // 系统配置接口加载失败
    private static final int STATE_GUIDE = 2;          // 引导页
    private static final int STATE_FINISH = 5;         // 系统配置接口加载完成
    private static final int STATE_AD = 3;             // 广告页
    private static final int STATE_CONTINUE = 6;
    private static final int STATE_READY = 7;


    private int state = STATE_IDLE;



    private void loadConfig(){
        // On a repeated start the database is already initialised, so the flow continues without
        // waiting for a migration callback.
        if (this.configCached) {
            proceedAfterConfig();
        } else {
            // proceedAfterConfig runs once, from the first migration step; onVersionChanged just
            // sets configLoaded.
            DaoManager.initWithListener(context, new DbOpenHelper.UpgradeListener() {
                @Override
                public void onVersionChanged(int oldVersion, int newVersion) {
                    configLoaded = true;
                }

                @Override
                public void onMigrationStep(int oldVersion, int newVersion, int stepPercent) {
                    configLoaded = false;
                    if (!configCached) {
                        configCached = true;
                        proceedAfterConfig();
                    }
                }
            });
        }
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    private void proceedAfterConfig() {
        SplashView view = getView();
        // Without an attached view nothing starts: no countdown, no tab load and no config
        // request.
        if (view == null) {
            return;
        }

        view.showSplash();

        // A stored value of 0 means no first-use time was saved yet; it is then written once,
        // asynchronously, from DateTimeUtil.getServerTime().
        long installTime = MarketPreference.getInstance().getLong("latest.last.use.app.time", 0);
        if (installTime == 0) {
            MarketPreference.getInstance().putLongAsync("latest.last.use.app.time", DateTimeUtil.getServerTime());
        }

        // The countdown starts before the requests, so the splash is left after 5 s even if the
        // config request never answers.
        startCountdown();
        loadTabs();

        requestConfig();
    }

    private void startCountdown() {
        Logging.d("Splash",
                    "[" + (System.currentTimeMillis() - startTime) + "ms] 5秒倒计时开始，5秒后自动进入主页");
        // Clears every pending message and callback first, so a restart never leaves two
        // countdowns queued.
        handler.removeCallbacksAndMessages(null);
        countdownFinished = false;
        handler.sendEmptyMessageDelayed(10, 5000);
    }


    /**
     *                         加载结束，进入下一步
     *************************************************************************/

    private void finishLoading(boolean success){
        SplashView view = getView();
        if (view != null) {
            view.hideSplash();                  //接口加载完成，关闭闪屏页
            view.showConfigResult(success);
        }

        preloadData();               //预加载数据

        if (isFirstLaunch) {               //如果是第一次
            showGuide();                   //进入引导页
            // If the countdown already ended while the config was loading, onCountdownEnd has
            // opened the guide, and guideShown turns the showGuide call above into a no-op.
            if (!countdownFinished) {
                cancelCountdown();         //取消倒计时
            }
        } else {                           //非首次
            if (!countdownFinished){       //如果倒计时还在继续，则加载闪屏广告
                showAd();                  // 尝试加载闪屏广告
            } else {                       // 如果倒计时已经结束，则不加载任何东西
                Logging.d("Splash",
                        "[" + (System.currentTimeMillis() - startTime) + "ms]"
                                + " 倒计时结束后系统配置接口请求才完成(成功/失败)，不加载广告");
            }
        }
    }



    /**
     *                        非首次用户逻辑
     *********************************************************************/

    private static boolean checkFirstLaunch() {
        // A first launch is any start where key_agreement was never stored (read as -1) or
        // key_favor is not true; only with both set is the user treated as returning.
        int agreement = PreferenceUtils.getInstance().getInt("key_agreement", -1);
        boolean favor = PreferenceUtils.getInstance().getBoolean("key_favor", false);
        return agreement == -1 || !favor;
    }



    private void showAd(){
        // STATE_AD is set before loading, so a countdown end during the load cancels it and enters
        // the main page.
        state = STATE_AD;
        if (adLoader != null && this.adCallback != null) {
            this.adLoader.setTimeout(R.layout.layout_splash_ad_bottom);
            this.adLoader.loadAd(context,
                    context.getString(R.string.appic_splash_adplace_id),
                    this.adCallback.getContainer(),
                    new AdContainerHost() {
                        @Override
                        public LinearLayout getContainer() {
                            return null;
                        }
                    });
        } else {
            // With no loader or no host container, the ad step counts as failed and goes through
            // the minimum-display timing.
            handleAdFailure();
        }
    }


    /**
     * Replaces the 5 s countdown with a shorter one, so the splash stays at least 1500 ms in
     * total; onCountdownEnd then runs through the same handler message. Example: a failure 600 ms
     * after startTime schedules the message 900 ms later, and one at 2000 ms sends it at once.
     * Nothing happens once the countdown has already ended.
     */
    private void handleAdFailure() {
        // 倒计时未结束时才处理
        if (!countdownFinished) {
            long elapsed = System.currentTimeMillis() - startTime;
            // Case-1：闪屏展示时长小于1500ms
            if (elapsed < 1500) {
                // 补足剩余时间后进入主页
                long remaining = 1500 - elapsed;
                Logging.d("Splash", "[" + elapsed + "ms] 活动/广告加载失败，闪屏展示时长为：" + elapsed
                        + "ms，展示时间太短了，最短展示1500ms，" + remaining + "ms后隐藏");
                cancelCountdown();
                Logging.d("Splash",
                        "[" + (System.currentTimeMillis() - startTime) + "ms] 启动" + remaining + "ms倒计时，之后自动进入主页");
                handler.sendEmptyMessageDelayed(10, remaining);
            } else {
                // Case-2：闪屏已展示超过1500ms，直接可以结束闪屏
                Logging.d("Splash", "[" + elapsed + "ms] 活动/广告加载失败，闪屏展示时长为：" + elapsed
                        + "ms，可以隐藏了");
                cancelCountdown();
                handler.sendEmptyMessage(10);
            }
        }
    }



    /**
     *                    取消、释放资源逻辑
     ************************************************************************/

    private void cancelPendingLoads() {
        if (operationDisposable != null) {
            Logging.d("Splash", "[" + (System.currentTimeMillis() - startTime) + "ms] 取消运营位接口加载");
            RxUtils.dispose(operationDisposable);
            operationDisposable = null;
        }
        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }
    }


    private void preloadData() {
        // Preloads start only when a network is connected; offline nothing is preloaded, and this
        // class does not retry later.
        if (IflyHelper.isConnectNetwork(context)) {
            new AdConfigsLoader().load();
            new BackAudioMainPresenter().clearCache();
            ModuleRegistry.getUserModule().queryCloudBooks();
            ShelfUploader.getInstance().uploadIfDue();
            AddWhiteBlankPrompt.fetchConfigUrl();
        }
    }

    private void cancelCountdown() {
        // Clears only when a countdown message is queued; removeCallbacksAndMessages(null) also
        // drops any other callbacks posted to this handler.
        if (handler.hasMessages(10)) {
            Logging.d("Splash", "[" + (System.currentTimeMillis() - startTime) + "ms] 取消5秒倒计时");
            handler.removeCallbacksAndMessages(null);
        }
    }



    /**
     *                           倒计时结束后置逻辑处理
     ***************************************************************************/

    private void onCountdownEnd() {
        // Runs when a countdown message (the 5 s one or the shorter one from handleAdFailure) is
        // delivered. Marking the countdown finished makes a later config result skip the ad. In
        // STATE_AD, STATE_CONFIG_ERROR and STATE_FINISH, pending loads are cancelled. After a
        // config error or success, or while it is still loading, a first-time user without the
        // guide gets it, and others go to the main page. STATE_GUIDE and STATE_CONTINUE are left
        // alone, and in STATE_IDLE no branch matches.
        long elapsed = System.currentTimeMillis() - startTime;
        Logging.d("Splash", "[" + elapsed + "ms] 倒计时结束，自动进入主页，当前状态：" + state);

        countdownFinished = true;

        if (state == STATE_AD) {  //广告加载中，取消加载并进入主页
            cancelPendingLoads();
            SplashView view = getView();
            if (view != null) {
                mainShown = true;
                view.showCountdown(0);
            }
        } else if (state == STATE_GUIDE){  //引导页中，不做处理
            return;
        } else if (state == STATE_CONFIG_ERROR) {
            cancelPendingLoads();
            SplashView view = getView();
            if (view != null) {
                if (isFirstLaunch && !guideShown) {
                    showGuide();
                } else {
                    mainShown = true;
                    view.showCountdown(0);
                }
            }
        } else if (state == STATE_CONFIG_LOADING) {
            // The config request keeps running; its result later calls finishLoading, which skips
            // the ad because countdownFinished is now true.
            Logging.d("Splash", "[" + elapsed + "ms] 倒计时结束，系统配置接口还未返回");
            SplashView view = getView();
            if (view != null) {
                if (isFirstLaunch && !guideShown) {
                    showGuide();
                } else {
                    mainShown = true;
                    view.showCountdown(0);
                }
            }
        } else if (state == STATE_CONTINUE) {
            // 无需处理
        } else if (state == STATE_FINISH){
            cancelPendingLoads();
            SplashView view = getView();
            if (isFirstLaunch && !guideShown) {
                showGuide();
            } else {
                mainShown = true;
                view.showCountdown(0);
            }
        } else if (state == STATE_READY){
            SplashView view = getView();
            if (view != null) {
                mainShown = true;
                view.showCountdown(0);
            }
        }
    }


    /**
     *                 首次用户逻辑
     **********************************************************/

    private void showGuide() {
        // Opens at most once per presenter; STATE_GUIDE makes a later countdown end return without
        // action.
        if (isFirstLaunch && !guideShown) {
            Logging.d("Splash", "[" + (System.currentTimeMillis() - startTime) + "ms]" + " 进入引导页");
            guideShown = true;
            state = STATE_GUIDE;
            SplashView view = getView();
            if (view != null) {
                view.showGuideView();
                mainShown = true;
                view.showCountdown(1000);
            }
        }
    }


    /**
     *                       请求数据方法
     *********************************************************************************/

    private void loadTabs() {
        // The view is captured now, so tab results go to the view attached at this moment.
        SplashView view = getView();
        TabPresenter tabPresenter = new TabPresenter();
        tabPresenter.attachView(new TabPresenter.TabView() {
            @Override
            public void onTabsLoaded(List<TabInfo> tabs) {
                if (view != null) {
                    view.showTabs(tabs);
                }
            }

            @Override
            public void onError(Throwable anError) {
                if (view != null) {
                    view.showLoadError();
                }
            }
        });
        tabPresenter.loadTabs(context);
    }


    private void requestConfig() {
        final long requestStart = System.currentTimeMillis();
        Logging.d("Splash", "[" + (requestStart - startTime) + "ms] 开始请求系统配置接口");
        ConfigPresenter configPresenter = new ConfigPresenter();
        configPresenter.attachView(new ConfigView() {
            @Override
            public void onLoadStart() {
                // Sets the loading state that onCountdownEnd checks if the 5 s run out before an
                // answer arrives.
                state = STATE_CONFIG_LOADING;
            }

            @Override
            public void onLoadSuccess(ConfigInfo configInfo,int status) {
                long elapsed = System.currentTimeMillis() - requestStart;
                Logging.d("Splash", "[" + (System.currentTimeMillis() - startTime) + "ms] 系统配置接口请求成功，耗时：" + elapsed + "ms");
                // State is set before finishLoading because finishLoading may move it on to
                // STATE_AD or STATE_GUIDE.
                state = STATE_FINISH;

                BackAudioPreference.getInstance().saveString("key_back_audio_def_vol", configInfo.backaudioRatio);
                finishLoading(true);
            }

            @Override
            public void onLoadError(IflyException exception,int index) {
                long elapsed = System.currentTimeMillis() - requestStart;
                Logging.d("Splash", "[" + (System.currentTimeMillis() - startTime) + "ms] 系统配置接口请求失败，耗时：" + elapsed + "ms");
                // After the error is shown, the same finishing path runs with success false, so
                // returning users still try the ad.
                state = STATE_CONFIG_ERROR;
                SplashView view = getView();
                if (view != null) {
                    view.showLoadError();
                }

                finishLoading(false);
            }

            @Override
            public void onLoadFinish() {

            }
        });
        configPresenter.requestConfig();
    }


    @Override
    public void detachView() {
        super.detachView();

        // Loads are cancelled only while the ad is loading; the countdown is also stopped so its
        // message cannot reach onCountdownEnd after detachment.
        if (state == STATE_AD){    //广告加载中时取消加载
            cancelPendingLoads();
        }

        if (!countdownFinished) {
            cancelCountdown();
        }
    }
}
