/*
 * Robolectric tests under BackendTestApp for two screens that load asynchronously: the author
 * detail activity, started with an authorId extra, and the reader's font picker fragment. Each
 * test waits through waitFor, which idles the main looper between short sleeps so results posted
 * to the main thread are delivered, and then checks the loaded counts.
 */
package com.alnedex.hmreader.app.biz.book.detail;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ui.AuthorDetailActivity_;
import com.alnedex.hmreader.app.biz.book.reading.ui.FontPickerFragment;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An author's page (their name and books) and the font list of the reader, each loaded from the
 * backend stand-in into its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class AuthorJobsTest {

    @Test
    public void authorPageShowsTheAuthorAndTheirBooks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorDetailActivity_.class).putExtra("authorId", "501");
        final AuthorDetailActivity_ activity = Robolectric.buildActivity(AuthorDetailActivity_.class, intent).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.author_name);
        // Name and book count must both be right in the same round before the wait ends.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "林木".contentEquals(name.getText()) && bookCount(activity) == 2;
            }
        });
        assertEquals(2, bookCount(activity));
    }

    @Test
    public void fontListComesFromTheServerAfterTheSystemFont() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Showing it through the fragment manager creates its view, which the wait then inspects.
        final FontPickerFragment picker = FontPickerFragment.newInstance(null, 0);
        picker.show(activity.getSupportFragmentManager(), "fonts");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getView is null until the fragment's view exists, so it is checked before
                // looking up the list.
                return picker.getView() != null && fonts(picker).getAdapter() != null;
            }
        });
        assertEquals(2, fonts(picker).getAdapter().getCount());
    }

    private static ListView fonts(FontPickerFragment picker) {
        return (ListView) picker.getView().findViewById(android.R.id.list);
    }

    private static int bookCount(FragmentActivity activity) {
        // The book list sits in one of the activity's fragments, so each is searched; fragments
        // without a view or without a filled list are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            ListView list = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.book_list);
            if (list != null && list.getAdapter() != null) {
                return list.getAdapter().getCount();
            }
        }
        // -1 means no fragment has a populated book list yet, which never equals the expected 2.
        return -1;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 20 ms, about 10 seconds; the condition is checked before each
        // round, so a ready screen costs no waiting.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The final check turns a timeout into an assertion failure.
        assertTrue(done.call());
    }
}
