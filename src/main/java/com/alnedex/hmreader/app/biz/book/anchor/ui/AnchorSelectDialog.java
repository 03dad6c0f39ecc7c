/*
 * Shows a dialog for choosing a narration voice, split across three pages held by one ViewPager,
 * and passes the choice to a VoiceSelectListener. showDialog stores the listener and book, then
 * onViewCreated waits 500 ms, builds the three page fragments and attaches an AnchorListPresenter.
 * The presenter's view callbacks create the pager the first time they run and fill pages 0 and 1.
 * Picks made inside the pages come back through the VoiceActionListener callbacks. Virtual anchors
 * resolve to an offline or online result based on network type and download state, while received
 * user voices first require login and a bound phone number. selectedResult is shared between the
 * pick handlers and onDismiss, which downloads the remembered offline result once the dialog
 * closes.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.simple.SimpleOnAnimationEndListener;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.action.AnchorListPresenter;
import com.alnedex.hmreader.app.biz.book.anchor.action.VoiceSelectListener;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AnchorItem;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.download2.AnchorDownloadManager;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorVoiceManager;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.PreferenceConfig;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.user.IUserModule;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The page fragments report picks and login changes back to this dialog. The dialog routes each
 * pick to the shared listener and resets the adapter state of the other pages.
 */
public class AnchorSelectDialog extends BaseDialogFragment implements VoiceListFragment.VoiceActionListener {
    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private View contentView;
    /**
     * Offline result remembered from the last anchor pick that had one, downloaded in onDismiss;
     * playUserVoice clears it so a user-voice pick starts no download.
     */
    private VirtualResult selectedResult;
    private DialogInterface.OnDismissListener dismissListener;
    private VoiceSelectListener selectListener;
    private IBook book;
    /**
     * True while the exit animation runs, so repeated dismiss calls start only one animation.
     */
    private boolean dismissing;
    /**
     * Starts true and is cleared by playEnterAnimation, so the enter animation plays once per
     * dialog instance.
     */
    private boolean enterPending = true;
    /**
     * Keys 0, 1 and 2 match the tab order in getPageTitle; every page callback indexes this array
     * directly, so initPages must run before the pager or presenter callbacks touch it.
     */
    private SparseArray<VoiceListFragment> pageFragments = new SparseArray<>();
    private AnchorListPresenter anchorPresenter;

    /**
     * The listener and book are set on plain fields, not arguments, before show() is called, so
     * they are in place before the fragment lifecycle reaches onViewCreated.
     */
    public static AnchorSelectDialog showDialog(HMThemeBaseActivity baseActivity, VoiceSelectListener selectListener, IBook book) {
        AnchorSelectDialog dialog = new AnchorSelectDialog();
        dialog.selectListener = selectListener;
        dialog.book = book;
        dialog.show(baseActivity.getSupportFragmentManager(), "");
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_anchor_select, container, false);
        // Kept as contentView because the height change in onActivityCreated and both the enter
        // and exit animations act on this root.
        contentView = root;
        tabLayout = (XTabLayout) root.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        return root;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStateView(view, viewPager);
        // Pages and presenter are built 500 ms later on the UI thread; the isAdded check drops the
        // work if the dialog was closed during that wait.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                initPages();
                IUserModule userModule = ModuleRegistry.getUserModule();
                // Runs before the login check, so the presenter is attached for guests too; for a
                // guest the pager is then built at once and page 0 shows its login prompt.
                setErrorViewListener();
                if (!userModule.isLogin()) {
                    setStateView(HMBaseFragment.STATE_CONTENT);
                    setupPager(view);
                    pageFragments.get(0).showLoginView();
                }
            }
        }, 500);
    }

    /**
     * Creates and attaches the presenter only on the first call; later calls reuse it. The
     * trailing hideLoading is the presenter's query of the user's voices, whose result builds
     * the pager.
     */
    private void setErrorViewListener() {
        // The attached view decides by whether the pager has an adapter yet: before it does,
        // loading and content are shown on the dialog's own state view, and afterwards on the
        // pages.
        if (anchorPresenter == null) {
            anchorPresenter = new AnchorListPresenter();
            AnchorListPresenter.VoiceListView view = new AnchorListPresenter.VoiceListView() {
                @Override
                public void showVoiceLists(List<AnchorItem> builtInList, List<AnchorItem> receivedList) {
                    if (!isAdded()) return;
                    View root = AnchorSelectDialog.this.getView();
                    if (root == null) return;
                    if (viewPager.getAdapter() == null) {
                        setupPager(root);
                    }
                    // One HMUserVoice with a complete key stored in PreferenceConfig, in either
                    // list, sets this flag for both pages; the received list is scanned only when
                    // the built-in list had none.
                    boolean hasPickedEventVoice = false;
                    if (ListUtils.isNotEmpty(builtInList)) {
                        for (AnchorItem item : builtInList) {
                            if (item.mData instanceof HMUserVoice) {
                                HMUserVoice voice = (HMUserVoice) item.mData;
                                if (PreferenceConfig.hasCompleteUserVoiceKey(voice)) {
                                    hasPickedEventVoice = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!hasPickedEventVoice && ListUtils.isNotEmpty(receivedList)) {
                        for (AnchorItem item : receivedList) {
                            if (item.mData instanceof HMUserVoice) {
                                HMUserVoice voice = (HMUserVoice) item.mData;
                                if (PreferenceConfig.hasCompleteUserVoiceKey(voice)) {
                                    hasPickedEventVoice = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (ListUtils.isNotEmpty(receivedList)) {
                        for (AnchorItem item : receivedList) {
                            // Received voices are enabled only when the book is a Book; for any
                            // other IBook, including null, every item in that list is disabled.
                            item.mEnable = book instanceof Book;
                        }
                    }
                    // Page 0 gets its list only for a logged-in user; for a guest it keeps the
                    // login view set in onViewCreated. Page 2 is never filled from here.
                    if (ModuleRegistry.getUserModule().isLogin()) {
                        pageFragments.get(0).setAnchorItems(builtInList, hasPickedEventVoice);
                    }
                    pageFragments.get(1).setAnchorItems(receivedList, hasPickedEventVoice);

                    // Runs after both pages have their lists, because the fallback tab choice
                    // depends on which lists are empty.
                    initPageSelection(builtInList, receivedList);
                }

                @Override
                public void showLoading() {
                    // Before the pager exists, the dialog-wide state view shows loading;
                    // afterwards the dialog stays on content and only pages 1 and (when logged in)
                    // 0 show their own spinner.
                    if (viewPager.getAdapter() == null) {
                        setStateView(HMBaseFragment.STATE_LOADING);
                    } else {
                        setStateView(HMBaseFragment.STATE_CONTENT);
                        if (ModuleRegistry.getUserModule().isLogin()) {
                            pageFragments.get(0).setStateView(HMBaseFragment.STATE_LOADING);
                        }
                        pageFragments.get(1).setStateView(HMBaseFragment.STATE_LOADING);
                    }
                }

                @Override
                public void hideLoading() {
                    if (viewPager.getAdapter() == null) {
                        setStateView(HMBaseFragment.STATE_CONTENT);
                    } else {
                        setStateView(HMBaseFragment.STATE_CONTENT);
                        if (ModuleRegistry.getUserModule().isLogin()) {
                            pageFragments.get(0).setStateView(HMBaseFragment.STATE_CONTENT);
                        }
                        pageFragments.get(1).setStateView(HMBaseFragment.STATE_CONTENT);
                    }
                }

                @Override
                public void showError(String errorMsg) {
                    if (!isAdded()) return;
                    View root = AnchorSelectDialog.this.getView();
                    if (root == null) return;
                    // An error on the first load still builds the pager, so the error state shows
                    // inside the pages and not on the dialog.
                    if (viewPager.getAdapter() == null) {
                        setupPager(root);
                    }
                    if (ModuleRegistry.getUserModule().isLogin()) {
                        pageFragments.get(0).setStateView(HMBaseFragment.STATE_ERROR);
                    }
                    pageFragments.get(1).setStateView(HMBaseFragment.STATE_ERROR);
                }
            };
            anchorPresenter.attachView(view);
        }
        // Runs on every call, including the reuse path from reloadData and onLoggedIn, so each
        // call triggers a new refresh through the attached presenter.
        anchorPresenter.hideLoading();
    }

    private void initPages() {
        // Replaces the array with a new one, so fragments from an earlier call are dropped, and
        // any adapter built later reads the new fragments.
        pageFragments = new SparseArray<>();
        VoiceListFragment madeByMyselfFragment = MadeByMyselfFragment.newInstance(this);
        VoiceListFragment voicePickedFragment = VoicePickedFragment.create(this);
        VoiceListFragment builtInVoiceFragment = BuiltInVoiceFragment.newInstance(this);
        pageFragments.put(0, madeByMyselfFragment);
        pageFragments.put(1, voicePickedFragment);
        pageFragments.put(2, builtInVoiceFragment);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // Re-running setErrorViewListener reuses the existing presenter and only calls hideLoading
        // again.
        setErrorViewListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置高度
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // Integer math multiplies before dividing: a 1920-pixel screen gives 1920 * 3 / 4 = 1440
        // pixels for the dialog content.
        lp.height = CommonUtils.getScreenHeight(getContext()) * 3 / 4;
        contentView.setLayoutParams(lp);
    }


    private void setupPager(View root) {
        // The adapter reads pageFragments on each call, so its count and items follow whatever
        // initPages last stored.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Positions other than 0 to 2 return a null title.
                String title = null;
                switch (position) {
                    case 0:
                        title = getString(R.string.title_voice_made_by_myself);
                        break;
                    case 1:
                        title = getString(R.string.title_voice_picked);
                        break;
                    case 2:
                        title = getString(R.string.title_voice_built_in);
                        break;
                }
                return title;
            }
        };

        viewPager.setAdapter(adapter);
        // A limit of 2 keeps every page of the three alive from any current page, so the later
        // setAnchorItems and setStateView calls reach fragments that still hold their views.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.setupWithViewPager(viewPager);
        root.findViewById(R.id.btn_anchor_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss first, which starts the exit animation, then open the
                // target screen; the log bundle is passed only when the host is an HMBaseActivity.
                dismiss();
                FragmentActivity activity = getActivity();
                Bundle logBundle = activity instanceof HMBaseActivity ? ((HMBaseActivity) activity).getLogBundle() : null;
                AnchorStoreActivity.openAnchorStore(getActivity(), logBundle);
                StatHelper.logEvent("FT07043");
            }
        });
        root.findViewById(R.id.btn_anchor_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                FragmentActivity activity = getActivity();
                Bundle logBundle = activity instanceof HMBaseActivity ? ((HMBaseActivity) activity).getLogBundle() : null;
                Context context = getContext();
                if (context != null) {
                    MyVoiceListActivity.showMyVoice(context, logBundle);
                    StatHelper.logEvent("FT07042");
                }
            }
        });
    }

    private void initPageSelection(final List<AnchorItem> builtInList, final List<AnchorItem> receivedList) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each tab change is saved, so the next dialog opens on the same tab.
                AnchorPreferences.getInstance().setSelectedVoiceFragment(position);
                BookListenStatApi.onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        int position = AnchorPreferences.getInstance().getSelectedVoiceFragment();
        // A stored index outside the adapter range falls back to the first non-empty list. For
        // example, a stored -1 with an empty built-in list and three received voices gives
        // position 1; with both lists empty it gives 2.
        if (position < 0 || position >= viewPager.getAdapter().getCount()) {
            if (ListUtils.isNotEmpty(builtInList)) {
                position = 0;
            } else if (ListUtils.isNotEmpty(receivedList)) {
                position = 1;
            } else {
                position = 2;
            }
        }
        // The listener is added before this call, so if the position differs from the current
        // page, the jump is also saved and reported as a tab selection.
        viewPager.setCurrentItem(position);
        BookListenStatApi.onVoiceTabEvent(position, ListUtils.size(builtInList), ListUtils.size(receivedList));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        // The overridden dismiss only starts the exit animation; the real dismiss runs when the
        // animation ends. dismiss does nothing while contentView is null or while an exit is
        // already running.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            private void dismissSuper() {
                super.dismiss();
            }

            @Override
            public void dismiss() {
                if (contentView != null && !dismissing) {
                    dismissing = true;
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_bottom_anim);
                    contentView.startAnimation(anim);

                    anim.setAnimationListener(new SimpleOnAnimationEndListener() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            dismissSuper();
                            dismissing = false;
                        }

                    });
                }
            }
        };
        configureDialog(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window animation style is set alongside the view animations played on
            // contentView at show and dismiss.
            window.setWindowAnimations(R.style.my_anchor_dialog_animation);
        }
        // The show listener holds the fragment through a WeakReference, so the dialog does not
        // keep a strong reference to the fragment.
        dialog.setOnShowListener(new WeakShowListener(this));

        return dialog;
    }

    private void playEnterAnimation() {
        if (enterPending) {
            enterPending = false;
            if (contentView != null) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_bottom_anim);
                contentView.startAnimation(anim);
            }
        }
    }

    @Override
    public void onAnchorSelected(VirtualAnchor anchor, final int position, VoiceListFragment selectFragment) {
        // The other pages are reset before anything else, even when this pick ends in a toast and
        // plays nothing.
        pauseOtherPages(selectFragment);
        final VirtualResult offlineResult = VirtualAnchorHelper.getOfflineResult(anchor);
        VirtualResult onlineResult = VirtualAnchorHelper.getOnlineResult(anchor);
        // When both results exist, the offline one is remembered so onDismiss downloads it. The
        // Wi-Fi and mobile branches below make the same choice.
        if (offlineResult != null && onlineResult != null) {
            selectedResult = offlineResult;
            int selectedAudioMode = com.alnedex.hmreader.app.biz.book.AnchorPreferences.getInstance().getAnchorAudioMode(anchor);
            boolean tempAudioMode = com.alnedex.hmreader.app.biz.book.AnchorPreferences.getInstance().isAnchorTmpModeEnabled(anchor);
            if (IflyHelper.isWifiConnect(getContext())) {
                // If the online result's audio mode equals the anchor's saved mode, offline is
                // used only when the temporary mode is on and the pack is downloaded. If the modes
                // differ, a downloaded offline pack wins.
                if (onlineResult.identifierInfo.audioMode == selectedAudioMode) {
                    if (tempAudioMode && offlineResult.isDownloaded()) {
                        playResult(offlineResult, position);
                    } else {
                        playResult(onlineResult, position);
                    }
                } else {
                    if (offlineResult.isDownloaded()) {
                        playResult(offlineResult, position);
                    } else {
                        playResult(onlineResult, position);
                    }
                }
            } else if (IflyHelper.isMobileConnect(getContext())) {
                if (onlineResult.identifierInfo.audioMode == selectedAudioMode) {
                    if (tempAudioMode && offlineResult.isDownloaded()) {
                        playResult(offlineResult, position);
                    } else {
                        playResult(onlineResult, position);
                    }
                } else {
                    if (offlineResult.isDownloaded()) {
                        playResult(offlineResult, position);
                    } else {
                        playResult(onlineResult, position);
                    }
                }
            } else {
                // With no network, a downloaded offline pack plays; otherwise the online result is
                // still passed on and a no-network toast is shown.
                if (offlineResult.isDownloaded()) {
                    playResult(offlineResult, position);
                } else {
                    playResult(onlineResult, position);
                    showToastRes(R.string.network_not_available);
                }
            }
        } else if (offlineResult != null) {
            selectedResult = offlineResult;
            // Offline-only anchors with a network connection: play if downloaded, show a toast if
            // a download is already running, otherwise ask before downloading.
            if (IflyHelper.isWifiConnect(getContext()) || IflyHelper.isMobileConnect(getContext())) {
                if (offlineResult.isDownloaded()) {
                    playResult(offlineResult, position);
                } else if (AnchorDownloadManager.getInstance().isDownloading(offlineResult)) {
                    showToast("主播语音包正在下载");
                } else {
                    AlertDialog dialog = new AlertDialog(getContext());
                    dialog.setTitle("下载主播语音包");
                    dialog.setMessage("当前为离线流畅模式朗读，需提前下载该主播离线语音包（" + offlineResult.identifierInfo.getPacketSize() + "）");
                    dialog.setLeftButton(R.string.cancel);
                    dialog.setRightButton(R.string.download_text, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PlayerService player = HMApp.getPlayer();
                            if (player != null) {
                                player.pause();
                            }
                            // The download starts before the result is passed on, so the player
                            // gets the offline result while its pack is still downloading; the
                            // player is paused first.
                            AnchorDownloadManager.getInstance().downloadVirtualResult(offlineResult);
                            playResult(offlineResult, position);
                            dismiss();
                        }
                    });
                    dialog.show();
                }
            } else {
                if (offlineResult.isDownloaded()) {
                    playResult(offlineResult, position);
                } else {
                    showToast("当前没有网络，主播语音包未下载");
                }
            }
        } else if (onlineResult != null) {
            // Online-only anchors play on any connection and do not change selectedResult, so a
            // pack remembered from an earlier pick is still downloaded on dismiss.
            if (IflyHelper.isWifiConnect(getContext())) {
                playResult(onlineResult, position);
            } else if (IflyHelper.isMobileConnect(getContext())) {
                playResult(onlineResult, position);
            } else {
                showToast("当前没有网络，无法使用在线主播听书");
            }
        } else {
            showToast("该主播未配置在线、离线合成效果，只配置了分布式主播");
            Logging.e("anchor", "该主播未配置在线、离线合成效果，只配置了分布式主播");
        }

    }

    @Override
    public boolean onVoiceAction(final HMUserVoice voice, final int position, VoiceListFragment selectFragment) {
        // Only received voices need a login and a bound phone number; any other user voice plays
        // at once.
        if (voice.isReceivedUserVoice()) {
            Context context = getContext();
            if (context == null) return false;
            IUserModule userModule = ModuleRegistry.getUserModule();
            AlertDialog.OnClickListener listener;
            String tip = "根据相关法规政策，您需要登录后使用该功能";
            // The prompt has the same message and buttons whether the user must log in or must
            // bind a phone; only the listener behind the right button differs.
            if (!userModule.isLogin()) {
                listener = createLoginListener(userModule, voice, position, selectFragment, tip);
            } else if (StringUtils.isBlank(userModule.getUser().getPhoneNum())) {
                listener = createBindPhoneListener(userModule, voice, position, selectFragment, tip);
            } else {
                //已登录、已绑定手机号
                playUserVoice(voice, position, selectFragment, false);
                return true;
            }
            AlertDialog dialog = new AlertDialog(context);
            dialog.setMessage("你即将使用领取的主播听书，根据相关法律法规，请绑定手机号后使用。")
                    .setLeftButton("取消")
                    .setRightButton("去绑定", listener);
            dialog.show();
        } else {
            playUserVoice(voice, position, selectFragment, false);
            return true;
        }
        // false means nothing played yet: the voice plays later from the login or phone-binding
        // callback, and only on RESULT_OK.
        return false;
    }

    private AlertDialog.OnClickListener createBindPhoneListener(final IUserModule userModule, final HMUserVoice voice,
                                                                final int position, final VoiceListFragment selectFragment, final String tip) {
        return new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                HMBaseActivity baseActivity = (HMBaseActivity) getActivity();
                if (HMBaseActivity.checkActivity(baseActivity)) {
                    Bundle logBundle = baseActivity.getLogBundle();
                    // Falls back to a new Bundle when the activity has none, so the tip text is
                    // always passed to the bind-phone screen.
                    logBundle = logBundle == null ? new Bundle() : logBundle;
                    logBundle.putString("key.extern.login.tip", tip);
                    userModule.bindPhoneNoDirect(baseActivity, "绑定手机号", logBundle, new ResultHandler() {
                        @Override
                        public void handleResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                // refresh is true here because the pick completes after leaving
                                // the dialog, so the selecting page is told to update its voice.
                                playUserVoice(voice, position, selectFragment, true);
                            }
                        }
                    });
                }
            }
        };
    }

    private AlertDialog.OnClickListener createLoginListener(final IUserModule userModule, final HMUserVoice voice,
                                                            final int position, final VoiceListFragment selectFragment, final String tip) {
        return new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                final HMBaseActivity baseActivity = (HMBaseActivity) getActivity();
                if (HMBaseActivity.checkActivity(baseActivity)) {
                    Bundle logBundle = baseActivity.getLogBundle();
                    // Same tip handling as the phone-binding path; the trailing false is passed to
                    // login unchanged.
                    logBundle = logBundle == null ? new Bundle() : logBundle;
                    logBundle.putString("key.extern.login.tip", tip);
                    userModule.login(baseActivity, logBundle, new ResultHandler() {
                        @Override
                        public void handleResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                playUserVoice(voice, position, selectFragment, true);
                            }
                        }
                    }, false);
                }
            }
        };
    }

    private void playUserVoice(final HMUserVoice voice, final int position, final VoiceListFragment selectFragment, boolean refresh) {
        pauseOtherPages(selectFragment);
        // The tip is shown only when a connection exists but it is not Wi-Fi.
        if (IflyHelper.isConnectNetwork(getContext()) && !IflyHelper.isWifiConnect(getContext())) {
            HMToast.show(getContext(), getString(R.string.tip_listen_book_online_host));
        }
        BookListenStatApi.onHostPositionChanged(AnchorVoiceManager.convertToVirtualResult(voice), position);
        if (selectListener != null) {
            // The voice is marked as listened only when a listener will receive it; without a
            // listener the call skips both steps.
            PreferenceConfig.markCompleteUserVoiceListened(voice);
            selectListener.onUserVoiceSelected(voice);
        }
        // Clearing the remembered anchor result keeps onDismiss from downloading a pack for an
        // earlier anchor once a user voice has been picked.
        selectedResult = null;
        if (refresh) {
            selectFragment.onVoiceChanged(voice);
        }
    }

    @Override
    public void onLoggedIn(VoiceListFragment fragment) {
        if (pageFragments == null || fragment == null) return;
        // A login inside a page reruns the presenter refresh so the pages get their logged-in
        // lists.
        setErrorViewListener();
    }

    @Override
    public void onMakeVoiceClicked(VoiceListFragment fragment) {
        dismiss();
    }

    @Override
    public void onReceiveListRequested(VoiceListFragment fragment) {
        reloadData();
    }

    private void pauseOtherPages(VoiceListFragment selectFragment) {
        if (pageFragments == null || selectFragment == null) return;
        // SparseArray is walked by index and read back by key; the check compares references, so
        // only the exact fragment that made the pick keeps its state.
        for (int i = 0; i < pageFragments.size(); i++) {
            int key = pageFragments.keyAt(i);
            VoiceListFragment fragment = pageFragments.get(key);
            if (selectFragment != fragment) {
                fragment.resetAdapterState();
            }
        }
    }

    private void playResult(VirtualResult result, int position) {
        // Without a running player service the result is dropped: no stat event, no old-anchor
        // mark and no listener call.
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            BookListenStatApi.onHostPositionChanged(result, position);
            VirtualAnchorHelper.markAnchorOld(result.virtualAnchor);
            if (selectListener != null) {
                selectListener.onVirtualResultSelected(result);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // The external listener receives getDialog(), not the DialogInterface passed in.
            dismissListener.onDismiss(getDialog());
        }
        if (selectedResult != null) {
            // The remembered offline pack is downloaded once the dialog is dismissed, whether or
            // not that pick also played something.
            AnchorDownloadManager.getInstance().downloadVirtualResult(selectedResult);
        }
        // Unregisters this fragment from KEEP_VOICE events on every dismiss.
        EventBusManager.unregister(this, EventType.KEEP_VOICE);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private static class WeakShowListener implements DialogInterface.OnShowListener {
        private WeakReference<AnchorSelectDialog> fragmentRef;

        public WeakShowListener(AnchorSelectDialog fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // If the fragment has already been garbage-collected, showing the dialog does nothing.
            AnchorSelectDialog fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.playEnterAnimation();
            }
        }
    }

}
