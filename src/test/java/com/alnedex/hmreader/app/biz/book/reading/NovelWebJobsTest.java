package com.alnedex.hmreader.app.biz.book.reading;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.BookModuleHolder;
import com.alnedex.hmreader.app.biz.book.domain.BookSitesUpdate;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.NovelWebActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.SourceSiteActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.TextReadModel;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.store.BookSiteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import backend.BackendServer;

import static com.alnedex.hmreader.app.biz.book.reading.ReaderMoreJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading a novel on the pages of its web site (NovelWebActivity, started by its intent) and
 * choosing the site it is read from (SourceSiteActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class NovelWebJobsTest {

    /**
     * Three chapters whose URLs are pages of the local backend. chapter.index "2" opens 2.html, as
     * the first test checks.
     */
    static NovelWebActivity openNovelWeb(String base) {
        Book book = new Book();
        book.setBookId("1001");
        book.setName("山间小记");
        ArrayList<TextChapterInfo> catalog = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            TextChapterInfo chapter = new TextChapterInfo();
            chapter.setChapterId(i);
            chapter.setUrl(base + "pages/web/1001/" + i + ".html");
            catalog.add(chapter);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelWebActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("catalog", catalog);
        intent.putExtra("chapter.index", "2");
        intent.putExtra("from", "from.book.detail");
        NovelWebActivity activity = Robolectric.buildActivity(NovelWebActivity.class, intent).setup().get();
        // Lets the page's first load and its fragment settle before the caller checks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void opensTheChapterPageAndGoesOnToReadIt() throws Exception {
        String base = BackendServer.start();
        NovelWebActivity page = openNovelWeb(base);
        String url = base + "pages/web/1001/2.html";
        assertEquals(url, ((TextView) page.findViewById(R.id.broser_url)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.read_tip).getVisibility());
        WebView webView = ((BrowserFragment) page.getSupportFragmentManager().findFragmentById(R.id.webview_container)).getWebView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // The page's ads are not loaded; following its link to the next chapter shows the close button.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A non-null response stands in for the request, so the ad script is not fetched; null
        // lets the WebView load the chapter itself.
        assertNotNull(client.shouldInterceptRequest(webView, "https://googleads.g.doubleclick.net/pagead/ad.js"));
        assertNull(client.shouldInterceptRequest(webView, url));
        // The shadow WebView only records loadUrl and does not call its client, so the test
        // reports the page start itself.
        webView.loadUrl(base + "pages/web/1001/3.html");
        client.onPageStarted(webView, base + "pages/web/1001/3.html", null);
        assertTrue(waitFor(() -> page.findViewById(R.id.btn_close).getVisibility() == View.VISIBLE));

        // Reading goes on at the chapter last followed, the third.
        page.findViewById(R.id.btn_use_reader).performClick();
        Intent reader = ReaderJobsTest.captured();
        assertEquals(BookReadListenActivity.class.getName(), reader.getComponent().getClassName());
        final TextReadModel model = ReaderJobsTest.readModel(ReaderJobsTest.open(reader));
        assertTrue(waitFor(model::isDataReady));
        assertEquals("第三章 秋山", model.getChapter().getChapterInfo().getName());
    }

    @Test
    public void sourceChooserListsTheSitesAndHandsBackTheChoice() throws Exception {
        String base = BackendServer.start();
        // Called for its effect. The wait below holds until the web rules are in, and only then is
        // the page opened.
        BookModuleHolder.getInstance();
        assertTrue(waitFor(() -> ConfigManager.getWebRules() != null));
        NovelWebActivity page = openNovelWeb(base);
        page.findViewById(R.id.btn_change_source_site).performClick();
        // Once the chooser has been opened, its bubble is no longer to be shown.
        assertFalse(NovelWebActivity.shouldShowChangeSourceBubble());
        Intent request = ReaderJobsTest.captured();
        SourceSiteActivity chooser = Robolectric.buildActivity(SourceSiteActivity.class, request).setup().get();
        final ListView list = (ListView) chooser.findViewById(R.id.list_view);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals("共搜索到1个网站:", ((TextView) chooser.findViewById(R.id.search_result_count)).getText().toString());
        assertEquals("本机书站", ((BookSitesUpdate) list.getAdapter().getItem(0)).siteName);

        shadowOf(list).performItemClick(0);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // The chosen site travels back in the result intent.
        assertEquals(Long.valueOf(1), SourceSiteActivity.getSelectedSite(result).siteId);

        // The reading page keeps the chosen site for the book and loads its catalog anew.
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, result);
        // Kept per book id, as a string.
        assertEquals("1", BookSiteStore.getBookSite("1001"));
    }
}
