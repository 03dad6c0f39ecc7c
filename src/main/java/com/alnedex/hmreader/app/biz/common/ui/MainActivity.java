package com.alnedex.hmreader.app.biz.common.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.container.AdContainerHost;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.anchor.ui.AnchorStoreFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.store.ui.BookStoreFragment;
import com.alnedex.hmreader.app.biz.common.domain.TabInfo;
import com.alnedex.hmreader.app.biz.common.presenter2.SplashPresenter;
import com.alnedex.hmreader.app.biz.message.MessageProcessorFactory;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.update.AppUpdateModuleHolder;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter2.UpdateMsgPresenter;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.UpdateState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: shows the splash while SplashPresenter loads the config and the tabs, then the
 * main tabs. It also opens what it was started for: a local book from outside, a book with a new
 * chapter, or a message tapped in a notification.
 */
public class MainActivity extends HMBaseActivity implements SplashPresenter.SplashView, AdContainerHost,
        UpdateMsgPresenter.UpdateMsgView {

    private static final String TAG = "MainActivity";
    private static final String EXTRA_OUTTER_BOOK = "outter_book";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_TAB = "tab";
    private static final String EXTRA_BOOK_ID = "book_id";
    private static final String EXTRA_CHAPTER_ID = "chapter_id";

    /**
     * True from onCreate to onDestroy, so callers know whether the main screen is already there.
     */
    public static boolean isRunning = false;

    // Bound by MainActivity_ once activity_main is set.
    ViewGroup splashLayout;
    LinearLayout tabLayout;
    Toolbar toolbar;
    ImageView splashImage;
    View voiceGuideView;

    private SplashPresenter splashPresenter;
    private final UpdateMsgPresenter updateMsgPresenter = new UpdateMsgPresenter();
    private final List<TabInfo> tabs = new ArrayList<>();
    private final List<Fragment> tabFragments = new ArrayList<>();
    /**
     * -1 means no tab is shown yet; selectTab and onBackPressed both check for it.
     */
    private int currentTab = -1;
    /**
     * Set once the splash closes; until then new intents wait in getIntent for showMain.
     */
    private boolean mainShown = false;

    public static void start(Context context) {
        context.startActivity(newIntent(context));
    }

    /**
     * Opens the main screen on the given tab, then the shelf book that has a new chapter.
     */
    public static void start(Context context, int tab, String bookId, int latestChapterId) {
        Intent intent = newIntent(context);
        intent.putExtra(EXTRA_TAB, tab);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_CHAPTER_ID, latestChapterId);
        context.startActivity(intent);
    }

    /**
     * Opens the main screen, which then handles the message as if it had been tapped in the app.
     */
    public static void startFromNotification(Context context, Message message) {
        Intent intent = newIntent(context);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    /**
     * Opens a TXT or EPUB file from outside the app (a path, or a content uri) in the reader.
     */
    public static void readBookFromOutter(Context context, String pathOrUri) {
        Intent intent = newIntent(context);
        intent.putExtra(EXTRA_OUTTER_BOOK, pathOrUri);
        context.startActivity(intent);
    }

    private static Intent newIntent(Context context) {
        // The MainActivity_ subclass is started, as it is the one that binds the views.
        Intent intent = new Intent(context, MainActivity_.class);
        // NEW_TASK lets a non-activity context start it; SINGLE_TOP sends a start to the instance
        // already on top through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        splashPresenter = new SplashPresenter(this, this);
        updateMsgPresenter.attachView(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The views are bound only after onCreate (see MainActivity_), so the splash starts here.
        setSupportActionBar(toolbar);
        voiceGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
        splashPresenter.attachView(this);
        splashPresenter.startSplash();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept so that, while the splash is still up, showMain handles this newest intent.
        setIntent(intent);
        // Before the main screen shows, the intent is left for showMain.
        if (mainShown) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Detached so late results do not reach a destroyed activity.
        splashPresenter.detachView();
        updateMsgPresenter.detachView();
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the guide is up, back only closes it and records it as done.
        if (voiceGuideView != null && voiceGuideView.getVisibility() == View.VISIBLE) {
            finishGuide();
            return;
        }
        Fragment fragment = currentTab >= 0 ? tabFragments.get(currentTab) : null;
        // The current page may consume back, for example for its own history.
        if (fragment instanceof HMBaseFragment && ((HMBaseFragment) fragment).handleBackEvent()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public LinearLayout getContainer() {
        return (LinearLayout) findViewById(R.id.layout_splash_ad);
    }

    @Override
    public void showSplash() {
        splashLayout.setVisibility(View.VISIBLE);
        splashImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTabs(List<TabInfo> tabInfos) {
        tabs.clear();
        tabFragments.clear();
        tabLayout.removeAllViews();
        for (int i = 0; i < tabInfos.size(); i++) {
            final TabInfo tab = tabInfos.get(i);
            Fragment fragment = createTabFragment(tab);
            if (fragment == null) {
                // A tab of unknown type is skipped and gets no view.
                Logging.e(TAG, "未知的tab类型：" + tab.type);
                continue;
            }
            // The index counts kept tabs only, so it matches tabFragments and the tabLayout
            // children: with shelf, an unknown type and store, store gets 1.
            final int index = tabs.size();
            tabs.add(tab);
            tabFragments.add(fragment);
            TextView tabView = new TextView(this);
            tabView.setText(tab.name);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Zero width with weight 1 shares the bar equally among the tabs.
            tabLayout.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // With no tab kept, no page is shown.
        if (!tabs.isEmpty()) {
            selectTab(0);
        }
    }

    private Fragment createTabFragment(TabInfo tab) {
        if ("shelf".equals(tab.type)) {
            return BookShelfModules.getInstance().getShelfView();
        } else if ("store".equals(tab.type)) {
            return BookStoreFragment.newInstance();
        } else if ("anchor".equals(tab.type)) {
            return AnchorStoreFragment.newInstance();
        } else if ("mine".equals(tab.type)) {
            return ModuleRegistry.getUserModule().newMineFragment();
        } else if ("web".equals(tab.type)) {
            return BrowserFragment.newInstance(tab.name, tab.url, null);
        }
        return null;
    }

    /**
     * Shows the tab's page, adding it hidden on first use, and hides the one shown before. A page
     * is always shown from hidden, so what binds to a page coming into view (the store's popup in
     * OppActFragmentCallback) binds on its first visit too.
     */
    public void selectTab(int index) {
        // Out of range or already shown does nothing; handleIntent relies on this when no tab
        // extra is given.
        if (index < 0 || index >= tabFragments.size() || index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabFragments.get(currentTab));
            tabLayout.getChildAt(currentTab).setSelected(false);
        }
        Fragment fragment = tabFragments.get(index);
        boolean added = fragment.isAdded();
        if (!added) {
            // Added hidden and executed at once, so the page is in place and then shown from
            // hidden; the tag is the tab type.
            transaction.add(R.id.main_content, fragment, tabs.get(index).type).hide(fragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            // The old transaction is spent, so showing needs a fresh one; the old tab's hide went
            // with the add.
            transaction = getSupportFragmentManager().beginTransaction();
        }
        transaction.show(fragment);
        // Allowing state loss means a switch after onSaveInstanceState goes through instead of
        // throwing.
        transaction.commitAllowingStateLoss();
        // The store loads its channels through its ActionListener once its page is there.
        if (!added && fragment instanceof BookStoreFragment) {
            // Only on first add, and only after the show has run, so the store's view exists when
            // onAction runs.
            getSupportFragmentManager().executePendingTransactions();
            ((BookStoreFragment) fragment).onAction();
        }
        // Child indexes match tab indexes because each view is added together with its tab.
        tabLayout.getChildAt(index).setSelected(true);
        toolbar.setTitle(tabs.get(index).name);
        currentTab = index;
    }

    @Override
    public void showConfigResult(boolean success) {
        Logging.d(TAG, "系统配置加载" + (success ? "成功" : "失败"));
    }

    @Override
    public void showLoadError() {
        Logging.e(TAG, "启动数据加载失败");
    }

    @Override
    public void hideSplash() {
        splashImage.setVisibility(View.GONE);
    }

    @Override
    public void showGuideView() {
        voiceGuideView.setVisibility(View.VISIBLE);
    }

    /**
     * The first-launch guide is done: the agreement is kept under this version's code and the
     * preference step as taken, so SplashPresenter goes straight on at the next start.
     */
    private void finishGuide() {
        voiceGuideView.setVisibility(View.GONE);
        // The agreement is stored under the current version code.
        PreferenceUtils.getInstance().putInt(PreferenceUtils.KEY_AGREEMENT, IflyHelper.getVersionCode());
        PreferenceUtils.getInstance().putBoolean(PreferenceUtils.KEY_FAVOR, true);
    }

    /**
     * The splash closes after the given milliseconds and the main tabs show.
     */
    @Override
    public void showCountdown(int millis) {
        // The post goes through splashLayout; showMain drops runs that come late or repeat.
        splashLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMain();
            }
        }, millis);
    }

    private void showMain() {
        // Guards against a second countdown and against a run after the activity began finishing.
        if (mainShown || isFinishing()) {
            return;
        }
        mainShown = true;
        splashLayout.setVisibility(View.GONE);
        // An intent that arrived while the splash was up is handled here.
        handleIntent(getIntent());
        updateMsgPresenter.checkUpdate();
    }

    /**
     * The server's answer at start: a newer version is reminded of, or must be installed.
     */
    @Override
    public void onUpdateAvailable(UpdateMsg updateMsg) {
        // Kept in UpdateState for use outside this screen.
        UpdateState.updateMsg = updateMsg;
        // A forced update takes precedence over a reminder; when it is neither, nothing is shown.
        if (updateMsg.isFroceUpdate()) {
            AppUpdateModuleHolder.getInstance().showForcedUpdateDialog(this, updateMsg);
        } else if (updateMsg.isRemindUpdate()) {
            AppUpdateModuleHolder.getInstance().showUpdateDialog(this, updateMsg, null);
        }
    }

    @Override
    public void onUpdateCheckFailed() {
        Logging.d(TAG, "检查更新失败");
    }

    /**
     * Opens what the intent was started for; its extras are removed so it runs once.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String outterBook = intent.getStringExtra(EXTRA_OUTTER_BOOK);
        Message message = (Message) intent.getSerializableExtra(EXTRA_MESSAGE);
        String bookId = intent.getStringExtra(EXTRA_BOOK_ID);
        // 0 when absent, which openShelfBook takes as no chapter named.
        int chapterId = intent.getIntExtra(EXTRA_CHAPTER_ID, 0);
        // Without a tab extra the current tab is passed, which selectTab ignores.
        selectTab(intent.getIntExtra(EXTRA_TAB, currentTab));
        // The values are already read into locals, so removing the extras before acting does not
        // change this run.
        intent.removeExtra(EXTRA_OUTTER_BOOK);
        intent.removeExtra(EXTRA_MESSAGE);
        intent.removeExtra(EXTRA_BOOK_ID);
        intent.removeExtra(EXTRA_CHAPTER_ID);
        intent.removeExtra(EXTRA_TAB);
        // Only one action runs: an outside book first, then a message, then a shelf book.
        if (!TextUtils.isEmpty(outterBook)) {
            openOutterBook(outterBook);
        } else if (message != null) {
            MessageEnvelope envelope = new MessageEnvelope();
            envelope.message = message;
            MessageProcessorFactory.createProcessor(message).handleMessage(this, envelope);
        } else if (!TextUtils.isEmpty(bookId)) {
            openShelfBook(bookId, chapterId);
        }
    }

    /**
     * A content uri is copied into the app's files first, as the reader opens paths; the book goes
     * on the shelf and opens in the reader.
     */
    private void openOutterBook(String pathOrUri) {
        OpenLocalBookActivity.tryReadBook(this, pathOrUri, new OpenLocalBookActivity.OnBookReadListener() {
            @Override
            public void onBookRead(HMBaseActivity activity, LocalBook localBook) {
                BookReadListenActivity.readBookFromLocalSdcard(activity, localBook, null);
            }
        });
    }

    /**
     * The book opens at the pushed chapter (its id, which the catalog numbers chapters by), or at
     * the saved progress when the push names none.
     */
    private void openShelfBook(String bookId, final int chapterId) {
        BookShelfModules.getInstance().findBookById(bookId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<com.alnedex.hmreader.app.bean.IBook>() {
                    @Override
                    public void accept(com.alnedex.hmreader.app.bean.IBook book) throws Exception {
                        // A chapter id of 0 or below is passed as null, so the book opens at its
                        // saved progress.
                        BookReadListenActivity.start(MainActivity.this, book, chapterId > 0 ? chapterId : null, "from_notification", null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any lookup error is handed to ExceptionHandler and nothing opens.
                        ExceptionHandler.handle(throwable);
                    }
                });
    }

    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showToolBar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideTabLayout() {
        tabLayout.setVisibility(View.GONE);
    }

    public void showTabLayout() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A page that draws its own status bar area (a status_bar view) runs under a transparent
     * status bar; the others get the app's colour.
     */
    public void switchImmersiveStatusBar(HMBaseFragment fragment) {
        View root = fragment.getView();
        // With no view yet, the page counts as not immersive.
        boolean immersive = root != null && root.findViewById(R.id.status_bar) != null;
        int color = immersive ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryDark);
        // Called whenever a page comes into view, so the bar follows the page now shown.
        ImmersiveStatusBar.setStatusBarStyle(getWindow(), null, color, true, true, true, false, false);
    }
}
