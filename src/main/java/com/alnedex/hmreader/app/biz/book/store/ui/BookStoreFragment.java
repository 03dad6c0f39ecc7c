/*
 * Shows the book store as a tabbed ViewPager with one BrowserFragment per channel, plus a search
 * box and a floating promotion slot. ChannelPresenter loads channels and reports back through the
 * ChannelLoadCallback methods. onLoadStart hides search, onLoaded rebuilds the pages, adapter,
 * tabs and page listener, onError shows the error view, and onLoadComplete hides loading. The
 * adapter, page listener, onTouch and the statistics getters all read channels, fragments and
 * currentIndex, and each successful load replaces them together. Loads start from onAction, from
 * reload after the system config reloads, and from an enabled FlagEvent.
 */
package com.alnedex.hmreader.app.biz.book.store.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.StateHolder;
import com.alnedex.hmreader.app.base.ReloadListener;
import com.alnedex.hmreader.app.base.c.RefreshListener;
import com.alnedex.hmreader.app.base.c.ActionListener;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.Channel;
import com.alnedex.hmreader.app.biz.book.report.BookOpenStat;
import com.alnedex.hmreader.app.biz.book.search.ui.SearchActivity;
import com.alnedex.hmreader.app.biz.book.store.callback.ChannelLoadCallback;
import com.alnedex.hmreader.app.biz.book.store.presenter.ChannelPresenter;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.callback.ConfigView;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.sysconfig.SysConfigLoader;
import com.alnedex.hmreader.app.biz.oppact.OppActFloatView;
import com.alnedex.hmreader.app.biz.oppact.OppEvent;
import com.alnedex.hmreader.app.biz.oppact.OppPosition;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;
import com.alnedex.hmreader.app.event.FlagEvent;
import com.alnedex.hmreader.common.util.AnalyticsEvents;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookStoreFragment extends StateHolder implements View.OnTouchListener, RefreshListener, ActionListener,
        ReloadListener, ChannelLoadCallback {

    XTabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolbar;
    TextView searchView;
    View noticeView;
    ViewGroup oppContainer;
    /**
     * Set by an enabled FlagEvent. The next time the fragment becomes visible, it triggers a
     * refresh of the first channel page and is cleared.
     */
    private boolean needsRefresh;
    /**
     * Index of the selected channel. It survives reloads and is reset to 0 when a new list is too
     * short for it.
     */
    private int currentIndex;
    private OppActFloatView oppLoader;
    private List<Channel> channels;
    /**
     * Run once in markFlagged and then cleared.
     */
    private Runnable pendingAction;
    private ChannelListener channelListener;
    /**
     * Indexed like channels, and rebuilt as a new list on each non-empty load so the adapter's
     * getItem reads the current set.
     */
    private List<BrowserFragment> fragments = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener;


    public static BookStoreFragment newInstance() {
        Bundle args = new Bundle();
        // Returns a BookStoreFragment2 instance, typed as BookStoreFragment, with an empty
        // argument Bundle.
        BookStoreFragment fragment = new BookStoreFragment2();
        fragment.setArguments(args);
        return fragment;
    }


    void initViews() {
        // This starting value of 3 is replaced in onLoaded by the channel count.
        viewPager.setOffscreenPageLimit(3);
        setOnClickReloadListener(this);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(getActivity());
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjustTitleMargin(view);
        // Unregistered in onDestroyView. Because onReadPreferences is a sticky subscriber, a
        // FlagEvent posted earlier can arrive as soon as this registers.
        EventBusManager.register(this, EventType.OTHER);
    }

    @Override
    public void onAction() {
        // Uses a fresh presenter for each call, and it reports back through this fragment's
        // callback methods.
        new ChannelPresenter(this).loadChannels();
    }

    public void setChannelListener(ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    @Override
    public void onLoadStart() {
        // Search and notice stay hidden during loading. Search comes back only in onLoaded with a
        // non-empty list.
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }
        if (noticeView != null) {
            noticeView.setVisibility(View.GONE);
        }
        // Offline, the loading view is hidden instead of shown.
        if (IflyHelper.isConnectNetwork(getActivity())) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    @Override
    public void onLoaded(final List<Channel> channels) {
        // A null or empty list changes nothing. The old pages remain, and the search box stays
        // hidden from onLoadStart.
        if (ListUtils.isEmpty(channels)) {
            Logging.d("TAG", "channels is empty");
            return;
        }
        // A null viewPager means the views are not bound, so nothing is rebuilt.
        if (viewPager == null) {
            return;
        }
        if (searchView != null) {
            searchView.setVisibility(View.VISIBLE);
            // Uses the configured search tips, or the default string when they are blank.
            String hint = AppConfigHelper.getConfigInfo().getSearchTips();
            if (StringUtils.isBlank(hint)) {
                hint = getString(R.string.default_search_tip);
            }
            searchView.setHint(hint);
        }
        if (noticeView != null) {
        }
        fragments = new ArrayList<>();
        this.channels = channels;
        // For example, with currentIndex 4 and 3 new channels, 4 >= 3, so the index becomes 0 and
        // channels.get below stays in range.
        if (currentIndex >= channels.size()) {
            currentIndex = 0;
        }

        // With one channel, both tab states use the same color and the indicator has zero height.
        if (channels.size() == 1) {
            int color = getResources().getColor(R.color.toolbar_detail_title_color);
            tabLayout.setTabTextColors(color, color);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }

        try {
            // currentIndex was reset above when it pointed past a shorter new list.
            AnalyticsEvents.recordPageStart("PAGE_CHANNEL_" + channels.get(currentIndex).getId());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        int count = channels.size();
        for (int index = 0; index < count; index++) {
            Channel channel = channels.get(index);
            String pageUrl = AppConfigHelper.resolvePageUrl(channel.getUrl());
            BrowserFragment fragment = BrowserFragment.newInstance(channel.getTitle(), pageUrl, channel.getId(),
                    getLogBundle());
            fragment.setShowProgress(false);
            // Only the first page loads its URL at once. The others wait for startLoadUrl when the
            // pager settles on them.
            if (index > 0) {
                fragment.setLoadUrlImmediately(false);
            }
            fragment.setOnTouchListener(this);
            fragments.add(fragment);
        }
        // Keeping every channel as an off-screen page means the pager does not destroy channel
        // fragments as tabs change.
        viewPager.setOffscreenPageLimit(count);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // getCount uses channels while getItem reads fragments. Both come from the same
                // load and have the same size.
                return channels.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return channels.get(position).getTitle();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and recreate pages on a data change instead
                // of reusing the old ones.
                return POSITION_NONE;
            }
        });

        if (channelListener != null) {
            channelListener.onLoaded(channels);
        }
        tabLayout.setupWithViewPager(viewPager);
        // Removes the previous load's listener first. Otherwise each reload would add another
        // listener, and analytics would record several times per page change.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Ends the analytics page for the old index before currentIndex moves, then starts
                // one for the new index, so each start gets a matching end.
                AnalyticsEvents.recordPageEnd("PAGE_CHANNEL_" + BookStoreFragment.this.channels.get(currentIndex).getId());

                currentIndex = position;

                AnalyticsEvents.recordPageStart("PAGE_CHANNEL_" + BookStoreFragment.this.channels.get(currentIndex).getId());

                reportPageView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Loads the settled page's URL, which covers pages created with
                    // setLoadUrlImmediately(false). The null check covers an index with no
                    // fragment.
                    int currentItem = viewPager.getCurrentItem();
                    BrowserFragment fragment = ListUtils.getItem(fragments, currentItem);
                    if (fragment != null) {
                        fragment.startLoadUrl();
                    }
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        reportPageView();

        // The promotion slot is built over oppContainer and added to the opp module. onDestroyView
        // removes the one held in oppLoader.
        oppLoader = new OppActFloatView("2",oppContainer);
        oppLoader.setListener(new OppPosition.Listener() {
            @Override
            public void onShown(OppPosition oppPosition, OppContent oppContent) {
                // Each listener callback reports only when the content carries an activity, tagged
                // with this page's path.
                if(oppContent.activity != null) {
                    OppTracker.reportBannerShow(getPagePath(), oppContent.activity);
                }
            }

            @Override
            public void onClicked(OppPosition oppPosition, OppContent oppContent) {
                if(oppContent.activity != null) {
                    OppTracker.reportBannerClick(getPagePath(), oppContent.activity);
                }
            }

            @Override
            public void onDismissed(OppPosition oppPosition, OppContent oppContent) {
                if(oppContent.activity != null) {
                    OppTracker.reportBannerClose(getPagePath(), oppContent.activity);
                }
            }
        });
        ModuleRegistry.getOppModule().addPosition(oppLoader);

    }

    @Override
    public void onError(IflyException e) {
        showLoadingErrorView(e);
        if (channelListener != null) {
            channelListener.onError(e);
        }
    }

    @Override
    public void onLoadComplete() {
        hideLoadingView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, re-reports the page view when channels exist. If needsRefresh is
        // set, it also refreshes a page.
        if (!hidden) {
            if (ListUtils.isNotEmpty(channels)) {
                reportPageView();
            }
            if (needsRefresh && ListUtils.isNotEmpty(fragments)) {
                // Refreshes page 0 whichever tab is selected, then clears the flag so later shows
                // skip it.
                ListUtils.getItem(fragments, 0).refresh();
                needsRefresh = false;
            }
        }
    }

    private void reportPageView() {
        FragmentActivity activity = getActivity();
        // Reports only when hosted by an HMBaseActivity, and uses that activity's page path.
        if (activity instanceof HMBaseActivity) {
            HMBaseActivity hmBaseActivity = (HMBaseActivity) activity;
            BookOpenStat.reportBookOpen(hmBaseActivity.getPagePath(), getLogBundle());
        }
    }

    @Override
    public void onClickReload() {
        // Re-initializes the user module and reloads the system config first. Channels are
        // requested only from onLoadFinish, not from the success or error callbacks.
        ModuleRegistry.getUserModule().init(HMApp.getApplication());
        SysConfigLoader loader = new SysConfigLoader(new ConfigView() {
            @Override
            public void onLoadStart() {
                if (IflyHelper.isConnectNetwork(getActivity())) {
                    showLoadingView();
                } else {
                    hideLoadingView();
                }
            }

            @Override
            public void onLoadSuccess(ConfigInfo configInfo, int startCount) {

            }

            @Override
            public void onLoadError(IflyException e, int startCount) {

            }

            @Override
            public void onLoadFinish() {
                new ChannelPresenter(BookStoreFragment.this).loadChannels();
            }
        });
        loader.loadConfig();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int position = viewPager.getCurrentItem();
        BrowserFragment currentFragment = fragments.get(position);
        if (currentFragment == null) {
            return false;
        }
        int len = fragments.size();
        // Resets every other page so its refresh layout may intercept again and is re-enabled.
        // This undoes a lock left by an earlier touch in a horizontal-scroll area.
        for (int i = 0; i < len; i++) {
            if (i != position) {
                BrowserFragment fragment = fragments.get(i);
                PullToRefreshProgressWebView swipeRefreshLayout = fragment.getSwipeRefreshLayout();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                    fragment.setEventInterceptByViewPager(false);
                    swipeRefreshLayout.setEnabled(true);
                }
            }
        }
        PullToRefreshProgressWebView swipeRefreshLayout = currentFragment.getSwipeRefreshLayout();

        // x is fixed at 0, so only the vertical position decides the hit test.
        float x = 0;
        float y = event.getY();
        int scrollY = v.getScrollY();

        // Adds the view's scroll offset before converting to dp. For example, y of 300 px with
        // scrollY of 900 gives 1200 px before conversion.
        y += scrollY;

        y = CommonUtils.px2dp(getContext(), y);

        // Outside a horizontal-scroll area, the pager may take swipes and pull-to-refresh is
        // re-enabled. If the pager had been blocked, a DOWN is fed to the refresh layout so its
        // intercept logic starts from this touch.
        if (!currentFragment.isPositionInHorizontalScrollRect(x, y)) {
            viewPager.requestDisallowInterceptTouchEvent(false);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                swipeRefreshLayout.setEnabled(true);
                if (currentFragment.isEventInterceptByViewPager()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        swipeRefreshLayout.onInterceptTouchEvent(event);
                    }
                }
                currentFragment.setEventInterceptByViewPager(false);
            }
        } else {
            // Inside one, neither the pager nor the refresh layout may intercept, so the page
            // content gets horizontal swipes. Any pull is completed, and refresh stays disabled
            // until a touch lands outside.
            viewPager.requestDisallowInterceptTouchEvent(true);
            currentFragment.setEventInterceptByViewPager(true);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                swipeRefreshLayout.onPullDownRefreshComplete();
                swipeRefreshLayout.setEnabled(false);
            }
        }
        // Returning false leaves the event to the touched view. This method only adjusts who may
        // intercept.
        return false;
    }

    @Override
    protected String getStatisticsPageName() {
        // Named after the selected channel's id, or the parent's name when no channels are loaded.
        return ListUtils.isEmpty(channels) ? super.getStatisticsPageName() : "PAGE_CHANNEL_" + channels.get(currentIndex).getId();
    }

    @Override
    public void markFlagged() {
        super.markFlagged();
        if (pendingAction != null) {
            // Cleared after running, so each assigned action fires at most once.
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void btnPlayFragment() {
        startPlay(R.drawable.audio_animation);
    }

    @Override
    public String getStatisticsPageName2() {
        // Any failure, such as a null pager or an index outside fragments, yields null instead of
        // an exception.
        try {
            if (viewPager == null)
                return null;
            int position = viewPager.getCurrentItem();
            if (position < 0 || ListUtils.isEmpty(fragments) || position >= fragments.size())
                return null;
            BrowserFragment fragment = fragments.get(position);
            return fragment.getStatisticsPageName2();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 调整内容距离状态栏的边距
     */
    public void adjustTitleMargin(View rootView) {
        // Applies only when the AppConfig flag is on. Below KitKat the top margin is 0, otherwise
        // it equals the status-bar height.
        if (AppConfig.isDifferentialDetailEnabled()) {
            final ViewGroup titleLayout = (ViewGroup) rootView.findViewById(R.id.title_layout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                int statusHeight = CommonUtils.getStatusBarHeight(getContext());
                layoutParams.setMargins(0, statusHeight, 0, 0);
            }
            titleLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregister(this, EventType.OTHER);
        // oppLoader is still null if no load has succeeded.
        ModuleRegistry.getOppModule().removePosition(oppLoader);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReadPreferences(FlagEvent event) {
        Logging.d("storefront", "onReadPreferences event" + event.enabled);
        // Only an enabled flag acts: it marks page 0 for refresh on the next show and reloads the
        // channels now.
        if (event.enabled) {
            needsRefresh = true;
            new ChannelPresenter(this).loadChannels();
        }
    }

    public void selectChannel(String channelCode) {
        if (StringUtils.isBlank(channelCode) || ListUtils.isEmpty(channels)) {
            return;
        }
        int index = -1;
        // Selects the first channel whose code equals channelCode. With no match the current
        // selection is unchanged.
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if (channelCode.equals(channel.code)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            this.viewPager.setCurrentItem(index);
        }
    }

    public interface ChannelListener {
        void onLoaded(List<Channel> channels);

        void onError(IflyException e);
    }

    @Override
    public void onRefresh() {
        // Only posts an OppEvent, and the channel list is not reloaded here.
        sendEvent(new OppEvent());
    }
}
