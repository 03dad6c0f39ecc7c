/*
 * Exercises the book store's channels in three ways: through the main screen's store tab, by
 * feeding the store fragment a shorter list directly, and through ChannelPresenter with no
 * network. The online tests and the recommended-books test use BackendTestApp per method. The
 * offline test runs without that config and writes the channel JSON into ChannelFileCache itself.
 * After a load, ChannelHolder is read as the place the loaded channels end up. Waiting uses
 * Screens.waitFor or inline loops that idle the main looper and sleep.
 */
package com.alnedex.hmreader.app.biz.book.store;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.domain.Channel;
import com.alnedex.hmreader.app.biz.book.store.callback.ChannelLoadCallback;
import com.alnedex.hmreader.app.biz.book.store.filecache.ChannelFileCache;
import com.alnedex.hmreader.app.biz.book.store.holder.ChannelHolder;
import com.alnedex.hmreader.app.biz.book.store.presenter.ChannelPresenter;
import com.alnedex.hmreader.app.biz.book.store.ui.BookStoreFragment;
import com.alnedex.hmreader.app.biz.book.store.ui.RecommendListenBookActivity;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Book store channels: the store tab lists the server's channels and opens the first one's page;
 * offline, the channels saved from the last online load are shown and kept
 * for the operation links that open a channel by its code. The books recommended for listening
 * come from the server into their list.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreJobsTest {

    @Test
    @Config(application = BackendTestApp.class)
    public void storeTabListsTheChannelsAndOpensTheFirst() throws Exception {
        // Screens.launch(1) gets past the splash and the guide and clicks the second tab; the
        // store fragment is then found by its "store" tag.
        BookStoreFragment store = (BookStoreFragment) Screens.launch(1).getSupportFragmentManager().findFragmentByTag("store");
        ViewPager pager = store.getView().findViewById(R.id.viewPager);
        Screens.waitFor("channels", () -> pager.getAdapter() != null);
        PagerAdapter channels = pager.getAdapter();
        assertEquals(3, channels.getCount());
        assertEquals("精选", channels.getPageTitle(0));
        assertEquals("生活", channels.getPageTitle(2));
        // The first child fragment is the first channel's page; its web view's last URL must end
        // with the page of channel id 11.
        Fragment first = store.getChildFragmentManager().getFragments().get(0);
        String url = shadowOf(((BrowserFragment) first).getWebView()).getLastLoadedUrl();
        // The URL is also the assertion message, so a failure shows what was actually loaded.
        assertTrue(url, url.endsWith("pages/channel/11.html"));
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void channelsReloadedShorterStillSwitchTabs() throws Exception {
        BookStoreFragment store = (BookStoreFragment) Screens.launch(1).getSupportFragmentManager().findFragmentByTag("store");
        ViewPager pager = store.getView().findViewById(R.id.viewPager);
        Screens.waitFor("channels", () -> pager.getAdapter() != null);
        // Selects index 2, the last of three tabs, so the reload below removes the selected page.
        pager.setCurrentItem(2);
        // a reload that brings two channels while the third tab is selected, then a tab switch
        store.onLoaded(new ArrayList<>(ChannelHolder.getChannels().subList(0, 2)));
        pager.setCurrentItem(1);
        // With two pages left, index 1 is the highest valid tab; the switch must stick and the
        // count must drop to 2.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void offlineChannelsComeFromTheSavedList() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info is what makes this load run offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Two saved pages, ids 11 and 12, each with a title, link and code; the second page's
        // values are asserted at the end.
        new ChannelFileCache().saveToCache("{\"code\":\"0\",\"pages\":[{\"id\":\"11\",\"pageTitle\":\"精选\","
                + "\"pageLink\":\"/pages/jx.html\",\"code\":\"jx\"},{\"id\":\"12\",\"pageTitle\":\"听书\","
                + "\"pageLink\":\"/pages/ts.html\",\"code\":\"ts\"}]}");

        // A one-element array lets the anonymous callback store the list; it stays null until
        // onLoaded runs.
        final List<?>[] loaded = new List<?>[1];
        new ChannelPresenter(new ChannelLoadCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoaded(List<Channel> channels) {
                loaded[0] = channels;
            }

            @Override
            public void onError(IflyException e) {
            }

            @Override
            public void onLoadComplete() {
            }
        }).loadChannels();
        // Up to 100 rounds of 50 ms, about 5 s, stopping once onLoaded has stored a list.
        for (int i = 0; i < 100 && loaded[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(2, loaded[0].size());
        // Index 1 is the second saved page; pageTitle, pageLink and code map to getTitle, getUrl
        // and code.
        Channel listen = ChannelHolder.getChannels().get(1);
        assertEquals("听书", listen.getTitle());
        assertEquals("/pages/ts.html", listen.getUrl());
        assertEquals("ts", listen.code);
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void recommendedBooksAreListed() throws Exception {
        RecommendListenBookActivity activity = Robolectric.buildActivity(RecommendListenBookActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        // Up to 500 rounds of 20 ms, waiting only for the list's adapter to be set.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Five book rows, after the header and footer views are taken out of the adapter count.
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
