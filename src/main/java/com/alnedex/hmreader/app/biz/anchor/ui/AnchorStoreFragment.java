/*
 * Shows a web-based channel store. ChannelPresenter fetches channels, and the fragment keeps only
 * the first one and hosts it as a BrowserFragment page inside a ViewPager. The presenter's
 * callbacks switch between the loading and error views. The reload button reinitialises the user
 * module and reloads system config before it requests channels again. One touch listener, shared
 * by every page, decides whether the ViewPager and the pull-to-refresh layout may intercept a
 * gesture, based on whether the touch lies in the web page's horizontal scroll area. The factories
 * create AnchorStoreFragmentInjector, which binds the views and then calls setupListeners.
 */
package com.alnedex.hmreader.app.biz.anchor.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ReloadListener;
import com.alnedex.hmreader.app.base.StateHolder;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.store.presenter.ChannelPresenter;
import com.alnedex.hmreader.app.biz.book.domain.Channel;
import com.alnedex.hmreader.app.biz.book.store.callback.ChannelLoadCallback;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.callback.ConfigView;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.sysconfig.SysConfigLoader;
import com.alnedex.hmreader.app.biz.converter.jsbridge.ActivityJsInterface;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.base.c.ActionListener;
import com.alnedex.hmreader.common.util.AnalyticsEvents;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * viewPager, btnQuick and floatWindowContainer are package-visible so the injector subclass can
 * assign them once the view exists and clear them in onDestroyView.
 */
public class AnchorStoreFragment extends StateHolder implements View.OnTouchListener, ActionListener, ReloadListener, ChannelLoadCallback {
    ViewPager viewPager;

    /**
     * Rebuilt on each successful load, and its indexes match adapter positions and
     * viewPager.getCurrentItem().
     */
    private List<BrowserFragment> fragments = new ArrayList<BrowserFragment>();
    View btnQuick;    //快速导航

    ViewGroup floatWindowContainer;

    /**
     * Set only by newInstanceWithListener and not stored in the arguments Bundle, so a fragment
     * the framework recreates from saved state starts with listener null and showBackButton false.
     */
    private OnBackClickListener listener;
    private ImageView backImage;
    private boolean showBackButton = false;

    /**
     * Builds the injector subclass, because only that subclass binds the views and triggers
     * setupListeners.
     */
    public static AnchorStoreFragment newInstance() {
        Bundle args = new Bundle();
        AnchorStoreFragment fragment = new AnchorStoreFragmentInjector();
        fragment.setArguments(args);
        return fragment;
    }

    public static AnchorStoreFragment newInstanceWithListener(boolean showBackButton,
                                                              OnBackClickListener listener) {
        Bundle args = new Bundle();
        AnchorStoreFragment fragment = new AnchorStoreFragmentInjector();
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.showBackButton = showBackButton;
        return fragment;
    }

    /**
     * Called from the injector's onViewChanged after views are bound, so the first channel request
     * starts once viewPager has been looked up.
     */
    void setupListeners() {
        setOnClickReloadListener(this);
        loadChannels();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyStatusBarPadding(view);

        backImage = (ImageView) view.findViewById(R.id.back_image);
        // When showBackButton is false, backImage keeps its layout visibility until showBackImage
        // is called.
        if (showBackButton) {
            showBackImage();
        }
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });

        // Reported on each view creation, and again in onHiddenChanged whenever the fragment
        // becomes visible.
        KeepVoiceStat.reportVoiceRefresh();
    }

    /**
     * Does nothing if called before onViewCreated has found backImage.
     */
    public void showBackImage() {
        if (backImage != null) {
            backImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAction() {
        loadChannels();
    }

    private void loadChannels() {
        // Uses a fresh presenter per request, with this fragment as the callback that receives
        // onLoadStart, then onLoaded or onError, then onLoadComplete.
        new ChannelPresenter(this).loadChannels();
    }

    /**
     * Null until the first non-empty load, which is why onHiddenChanged and getStatisticsPageName
     * check it for emptiness first.
     */
    private List<Channel> channels;

    @Override
    public void onLoadStart() {
        if (btnQuick != null) {
            btnQuick.setVisibility(View.GONE);
        }
        // The loading view appears only while a network is connected; offline it is hidden and the
        // error callback shows the outcome.
        if (IflyHelper.isConnectNetwork(getActivity())) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    @Override
    public void onLoaded(List<Channel> channels) {
        // A null or empty list shows the error view with no message.
        if (ListUtils.isEmpty(channels)) {
            Logging.d("AnchorStoreFragment", "channels is empty");
            showLoadingErrorView((String) null);
        } else {
            // Only the first channel is kept, so a response with five channels still produces
            // exactly one page, and count below is 1.
            channels = Arrays.asList(channels.get(0)); //只保留第一个栏目
            // If the view has been destroyed, the injector has already set viewPager to null, so
            // the result is dropped and this.channels stays unchanged.
            if (viewPager == null) {
                return;
            }
            if (btnQuick != null) {
            }
            fragments = new ArrayList<BrowserFragment>();
            this.channels = channels;

            try {
                // Any failure while building the page key goes to ExceptionHandler, so building
                // the pages continues.
                AnalyticsEvents.recordPageStart("PAGE_CHANNEL_" + channels.get(currentPosition).getId());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            int count = channels.size();
            for (int i = 0; i < count; i++) {
                Channel item = channels.get(i);
                BrowserFragment fragment = BrowserFragment.newInstance(item.getTitle(), AppConfigHelper.resolvePageUrl(item.getUrl()), item.getId(), getLogBundle());
                fragment.setShowProgress(false);
                // Only page 0 loads its URL at once; later pages wait until the pager settles on
                // them and onPageScrollStateChanged calls startLoadUrl.
                if (i > 0) {
                    fragment.setLoadUrlImmediately(false);
                }
                fragment.setOnTouchListener(this);
                fragment.setJsBridge(new ActivityJsInterface((HMBaseActivity)getActivity(), getLogBundle()));
                fragments.add(fragment);
            }
            // Keeps every page alive offscreen, so swiping away does not destroy their web views.
            viewPager.setOffscreenPageLimit(count);
            FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    // The count comes from this.channels, which has the same size as fragments
                    // because both were built from the same list.
                    return AnchorStoreFragment.this.channels.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return AnchorStoreFragment.this.channels.get(position).getTitle();
                }

                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes the pager rebuild all its pages on a data change instead
                    // of reusing them by position.
                    return POSITION_NONE;
                }
            };
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Timing for the old page ends before currentPosition moves, then timing
                    // starts for the new page; reversing the order would close the wrong page.
                    AnalyticsEvents.recordPageEnd("PAGE_CHANNEL_"
                            + AnchorStoreFragment.this.channels.get(currentPosition).getId());
                    currentPosition = position;
                    AnalyticsEvents.recordPageStart("PAGE_CHANNEL_"
                            + AnchorStoreFragment.this.channels.get(currentPosition).getId());
                    notifyActivityPageChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The deferred load waits until scrolling is idle, so pages passed over
                    // mid-swipe do not start loading.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        BrowserFragment item = ListUtils.getItem(fragments, viewPager.getCurrentItem());
                        if (item != null) {
                            item.startLoadUrl();
                        }
                    }
                }
            });
            notifyActivityPageChanged();
        }
    }

    /**
     * Index of the page whose analytics timing is currently open, updated only in onPageSelected.
     */
    private int currentPosition;

    @Override
    public void onError(IflyException error) {
        showLoadingErrorView(error);
    }

    @Override
    public void onLoadComplete() {
        hideLoadingView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if(ListUtils.isNotEmpty(channels)){
                notifyActivityPageChanged();
            }
            KeepVoiceStat.reportVoiceRefresh();
        }
    }

    private void notifyActivityPageChanged() {
        FragmentActivity activity = getActivity();
        if (activity instanceof HMBaseActivity) {
            HMBaseActivity baseActivity = (HMBaseActivity) activity;
        }
    }

    @Override
    public void onClickReload() {
        // The channel request is issued from onLoadFinish, so it waits for the config load to end.
        ModuleRegistry.getUserModule().init(HMApp.getApplication());
        new SysConfigLoader(new ConfigView() {
            @Override
            public void onLoadStart() {
                if (IflyHelper.isConnectNetwork(getActivity())) {
                    showLoadingView();
                } else {
                    hideLoadingView();
                }
            }

            @Override
            public void onLoadSuccess(ConfigInfo configInfo, int serverApiVersion) {

            }

            @Override
            public void onLoadError(IflyException e, int localApiVersion) {

            }

            @Override
            public void onLoadFinish() {
                loadChannels();
            }
        }).loadConfig();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The current page is taken from the pager, whichever page's view sent the event.
        int pos = viewPager.getCurrentItem();
        BrowserFragment fragment = fragments.get(pos);
        if(fragment!=null){
            // Restores every other page to normal interception with refresh enabled, so a lock set
            // on one page does not remain after swiping to another.
            for (int i = 0; i < fragments.size(); i++) {
                if (i != pos) {
                    BrowserFragment f = fragments.get(i);
                    PullToRefreshProgressWebView swipeRefreshLayout = f.getSwipeRefreshLayout();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                        f.setEventInterceptByViewPager(false);
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            }

            PullToRefreshProgressWebView swipeRefreshLayout = fragment.getSwipeRefreshLayout();
            float y = event.getY();
            int scrollY = v.getScrollY();
            // Converts the touch's content position (touch y plus the view's scroll) to dp to
            // match the page's rect, and tests only the vertical position with x fixed at 0. For
            // example, y 300px plus scrollY 900px at density 3 gives 400dp.
            float px2dp = CommonUtils.px2dp(getContext(), y + scrollY);
            boolean isPosInRect = fragment.isPositionInHorizontalScrollRect(0, px2dp);

            // 触点在网页横向滚动区域内时，禁止ViewPager和下拉刷新拦截事件
            if (!isPosInRect) {
                viewPager.requestDisallowInterceptTouchEvent(false);
                if(swipeRefreshLayout!=null){
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                    swipeRefreshLayout.setEnabled(true);
                    // When the previous gesture was locked and a new one starts, the down event is
                    // passed to the refresh layout so a pull has a starting point.
                    if (fragment.isEventInterceptByViewPager() && event.getAction() == MotionEvent.ACTION_DOWN) {
                        swipeRefreshLayout.onInterceptTouchEvent(event);
                    }
                    fragment.setEventInterceptByViewPager(false);
                }
            } else {
                // Inside the horizontal scroll area, both parents are blocked from intercepting,
                // any pull in progress is completed, refresh is disabled, and the flag records the
                // lock for the next ACTION_DOWN.
                viewPager.requestDisallowInterceptTouchEvent(true);
                fragment.setEventInterceptByViewPager(true);
                if(swipeRefreshLayout!=null){
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                    swipeRefreshLayout.onPullDownRefreshComplete();
                    swipeRefreshLayout.setEnabled(false);
                }
            }

        }
        // Returns false so the event still reaches the web view.
        return false;
    }

    @Override
    protected String getStatisticsPageName() {
        // Uses the channel at currentPosition for the page name, or the base name before any
        // channels load.
        return ListUtils.isEmpty(channels) ? super.getStatisticsPageName() : "PAGE_CHANNEL_" + channels.get(currentPosition).getId();
    }

    private Runnable pendingTask;

    @Override
    public void markFlagged() {
        // Runs pendingTask at most once and then clears it.
        super.markFlagged();
        if (pendingTask != null) {
            pendingTask.run();
            pendingTask = null;
        }
    }

    @Override
    public void btnPlayFragment() {
        startPlay(R.drawable.audio_animation);
    }

    @Override
    public String getStatisticsPageName2() {
        try {
            if (viewPager != null) {
                int currentItem = viewPager.getCurrentItem();
                // The index must fall within fragments; if it does not, or if anything throws, the
                // method returns null.
                if (currentItem >= 0 && !ListUtils.isEmpty(fragments)
                        && currentItem <= fragments.size() - 1) {
                    return fragments.get(viewPager.getCurrentItem())
                            .getStatisticsPageName2();
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        return null;
    }

    /**
     * 添加状态栏上边距
     */
    public void applyStatusBarPadding(View rootView) {
        // Leaves the margins untouched when the config flag is off.
        if (!AppConfig.isDifferentialDetailEnabled()) {
            return;
        }
        ViewGroup topLayout = (ViewGroup) rootView.findViewById(R.id.title_layout);
        // title_layout must have LinearLayout params for this cast to succeed.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        // Below KitKat the top margin is 0; from KitKat on it equals the status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(0, CommonUtils.getStatusBarHeight(getContext()), 0, 0);
        }
        topLayout.setLayoutParams(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Receives back-image clicks; it is supplied only through newInstanceWithListener.
     */
    public interface OnBackClickListener {

        void onBackClicked();
    }
}
