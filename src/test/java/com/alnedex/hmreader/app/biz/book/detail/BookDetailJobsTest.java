/*
 * Robolectric tests under BackendTestApp for book detail. The first test drives
 * BookDetailCallHandlerFactory with a callback that records one entry per call, then checks the
 * tail of that record. The other tests go through openDetail, which starts BookDetailActivity from
 * a plain activity, builds it from the captured intent and waits for the book name. They then
 * check the browse history list, the author click and the share dialog.
 */
package com.alnedex.hmreader.app.biz.book.detail;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.app.biz.book.detail.callback.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.detail.presenter.BookDetailCallHandlerFactory;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.reading.ui.AuthorDetailActivity_;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.app.biz.share.dialog.ShareDialog;
import com.alnedex.hmreader.app.biz.user.Account;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.CollectActivity_;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Book detail: a detail query through the handler factory ends with one result (the detail or an
 * error) and only then with one hideLoading, whatever the loader's own order. A book's page, as the
 * store opens it, is kept in the browse history, and its author line and share button open the
 * author's page and the share dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class BookDetailJobsTest {

    @Test
    public void loadingIsHiddenOnceAndOnlyAfterTheResult() throws Exception {
        final List<String> calls = new ArrayList<>();
        BookDetailCallback listener = new BookDetailCallback() {
            @Override
            public void showLoading() {
                calls.add("loading");
            }

            @Override
            public void hideLoading() {
                calls.add("hide");
            }

            @Override
            public void showDetail(BookDetailInfo detailInfo, DiscountInfo discountInfo) {
                // showDetail and showError record the same entry, so the ordering checks pass for
                // either outcome.
                calls.add("result");
            }

            @Override
            public void showError(IflyException exception) {
                calls.add("result");
            }
        };
        // The guest user id that the detail query waits for is asked for with the device's id, which
        // a device has from the start: the app's own start queries end first.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        // Runs the work already queued on the main thread before the query starts.
        ShadowLooper.idleMainLooper();
        // Creating the handler for book 1001 starts the query; the callback records what follows.
        new BookDetailCallHandlerFactory(listener).getHandler("1001");
        // Up to 200 rounds of 50 ms, about 10 seconds; each round idles the main looper so results
        // posted there are delivered.
        for (int i = 0; i < 200 && !calls.contains("hide"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // calls.toString() is the failure message, showing what did arrive.
        assertTrue(calls.toString(), calls.contains("hide"));
        assertEquals("hide", calls.get(calls.size() - 1));
        assertEquals("result", calls.get(calls.size() - 2));
        // First and last index of "hide" coincide only when it occurs once, e.g. [loading, result,
        // hide] gives 2 - 2 + 1 = 1.
        assertEquals(1, calls.lastIndexOf("hide") - calls.indexOf("hide") + 1);
    }

    @Test
    public void openedBookIsListedInTheBrowseHistory() throws Exception {
        Activity detail = openDetail("1004", "园丁手册");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.copyright).getVisibility());
        assertEquals("示例出版社出版", ((TextView) detail.findViewById(R.id.copyright)).getText().toString());
        // A fresh CollectActivity_ is built and its list read, so the entry has to come from the
        // kept history, not from the open detail screen.
        final ListView list = (ListView) Robolectric.buildActivity(CollectActivity_.class).setup().get().findViewById(R.id.collectList);
        Screens.waitFor("history", () -> list.getAdapter() != null);
        // Exactly one entry: the book opened above.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("园丁手册", ((BrowseInfo) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void authorLineOpensTheAuthorPage() throws Exception {
        openDetail("1001", "山间小记").findViewById(R.id.author).performClick();
        // The click starts an activity, which Robolectric records on the shadow application
        // instead of launching.
        Intent author = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthorDetailActivity_.class.getName(), author.getComponent().getClassName());
        // The author id is passed on as the authorId extra that the author page reads.
        assertEquals("501", author.getStringExtra("authorId"));
    }

    @Test
    public void shareButtonOpensTheShareDialog() throws Exception {
        openDetail("1001", "山间小记").findViewById(R.id.share_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Activity openDetail(String bookId, final String name) throws Exception {
        Account.loadConfig();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        BookDetailActivity.start(store, bookId, null);
        // Robolectric does not launch the started activity, so the test builds it from the
        // captured intent and keeps the extras that start put in.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // Name text equal to the expected title marks the detail as loaded.
        Screens.waitFor("detail", () -> name.contentEquals(((TextView) detail.findViewById(R.id.name)).getText()));
        return detail;
    }
}
