/*
 * Drives a web page shown by HMWebViewActivity against a local backend whose base url comes from
 * BackendServer.start(), all in a single test. The activity is started from a bare Robolectric
 * activity, and its BrowserFragment is found after the main looper runs. The fragment's WebView
 * and pull-to-refresh layout are then driven directly with synthetic touch events. The bridge
 * object registered as "Client" is called as the page's script would call it, and each screen it
 * opens is checked through the intent it was started with. Steps that finish later are polled
 * through Screens.waitFor before their result is read.
 */
package com.alnedex.hmreader.app.biz.common;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.common.presenter2.JSInterface;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.common.ui.FeedBackActivity_;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity_;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page in HMWebViewActivity: its url loaded, and calls of its JS bridge "Client" opening a book's page, the reader and feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class WebPageTest {

    @Test
    public void pageLoadsAndBridgeOpensScreens() throws Exception {
        // The page path is appended to the base url that BackendServer.start() returns, and the
        // same string is expected back as the WebView's last loaded url.
        String url = BackendServer.start() + "pages/home/channel_804.html";
        HMWebViewActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "书城", url);
        HMWebViewActivity_ page = Screens.open(HMWebViewActivity_.class, Screens.started());
        // Runs queued main-thread work so the fragment is attached and has loaded its url before
        // it is looked up.
        ShadowLooper.idleMainLooper();
        BrowserFragment fragment = (BrowserFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment);
        WebView webView = fragment.getWebView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // After a tap on the page, a pull down at its top is still taken for a refresh.
        long t = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        PullToRefreshProgressWebView pull = fragment.getSwipeRefreshLayout();
        // A fresh down at t+100 starts a new gesture; the move below goes from y 50 to y 250, a
        // 200-pixel pull downward that must be intercepted.
        pull.onInterceptTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertTrue(pull.onInterceptTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 50, 250, 0)));
        // Reads back the object registered on the WebView under the name Client, so its methods
        // can be called as page script would call them.
        JSInterface client = (JSInterface) shadowOf(webView).getJavascriptInterface("Client");

        // A post of the page goes out with the page's body, and the answer comes back to its script.
        client.httpPost("{\"url\":\"" + BackendServer.start() + "book/v2\",\"okcb\":\"ok\",\"failcb\":\"fail\",\"body\":\"bookId=1001\"}");
        // The okcb value names the success callback, so script evaluated as ok(...) shows the post
        // succeeded; it is polled because the answer comes after httpPost returns.
        Screens.waitFor("post answer", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("ok("));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("山间小记"));

        client.openBookDetail("10001");
        Intent detail = Screens.started();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10001", detail.getStringExtra("bookId"));

        client.readBookChapter("{\"id\":\"10001\",\"name\":\"夜航\"}");
        // A one-element array lets the lambda below store the intent, since a lambda can only
        // capture effectively final locals; the start is polled because it may not be recorded yet
        // when readBookChapter returns.
        Intent[] reader = {null};
        Screens.waitFor("reader", () -> (reader[0] = shadowOf(page.getApplication()).getNextStartedActivity()) != null);
        assertEquals(BookReadListenActivity.class.getName(), reader[0].getComponent().getClassName());
        assertEquals("10001", ((IBook) reader[0].getSerializableExtra("book")).getBookId());

        client.gotoFeedback("{}");
        // Idled first so a start posted to the main looper is recorded before the started intent
        // is read.
        ShadowLooper.idleMainLooper();
        Intent feedback = Screens.started();
        assertEquals(FeedBackActivity_.class.getName(), feedback.getComponent().getClassName());
        assertEquals("意见反馈", feedback.getStringExtra("content"));
    }
}
