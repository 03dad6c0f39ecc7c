/*
 * Drives the search activity through its three stages: hot keys, suggestions while typing, and
 * results after submitting. The activity is built once, and each stage waits for the view it
 * checks to get an adapter before asserting. All waiting goes through waitFor, which drains the
 * main looper between short real sleeps so that main-thread callbacks get a chance to run.
 * resultList searches the support fragments, because the result list belongs to a fragment's view
 * rather than the activity's own layout.
 */
package com.alnedex.hmreader.app.biz.book.search;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.search.ui.SearchActivity_;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The search screen: hot keys from the server, suggestions while typing, and the books found
 * once the search is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class SearchScreenTest {

    @Test
    public void hotKeysSuggestionsAndResults() throws Exception {
        final SearchActivity_ activity = Robolectric.buildActivity(SearchActivity_.class).setup().get();
        final android.widget.GridView grid = (android.widget.GridView) activity.findViewById(R.id.hot_key_content_layout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the adapter's presence is polled; its count is asserted after the wait.
                return grid.getAdapter() != null;
            }
        });
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.search_edit)).setText("林");
        final ListView suggestions = (ListView) activity.findViewById(R.id.search_suggest_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A set adapter can still have no rows, so this also requires a positive count.
                return suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0;
            }
        });

        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = resultList(activity);
                // A ListView's adapter count includes header and footer views, so they are
                // subtracted. For example, 1 header, 2 books and 1 footer give 4 - 1 - 1 = 2.
                return list != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
            }
        });
        // the found books are on the screen, not only in the list's adapter
        assertTrue(resultList(activity).getChildCount() > 0);
    }

    /**
     * Returns the first fragment, in manager order, whose view holds a book_list with an adapter,
     * or null when none does.
     */
    private static ListView resultList(SearchActivity_ activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped instead of being dereferenced.
            ListView list = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.book_list);
            if (list != null && list.getAdapter() != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * At most 500 rounds of looper idling plus a 20 ms sleep, about 10 s. The final call makes a
     * timeout fail the test instead of returning quietly.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
