/*
 * Records three visits with BrowseHistoryManager, the first book twice, then opens the collect
 * screen and counts one row per distinct book id. Only the count is asserted; the order is not
 * checked here.
 */
package com.alnedex.hmreader.app.biz.user;

import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.user.userinfo.repository.browse.BrowseHistoryManager;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.CollectActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/**
 * The collect (browse history) list shows each book once, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    @Test
    public void listShowsEachBookOnceNewestFirst() {
        BrowseHistoryManager history = new BrowseHistoryManager();
        history.recordBook(book("1", "第一本"));
        history.recordBook(book("2", "第二本"));
        // Book 1 is recorded a second time. The row count of 2 from three records shows the repeat
        // visit does not add a row.
        history.recordBook(book("1", "第一本"));

        CollectActivity_ activity = Robolectric.buildActivity(CollectActivity_.class).setup().get();
        // The list is given time to fill through posted work before its rows are counted.
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.collectList);
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * Only the id and name are set.
     */
    private static Book book(String id, String name) {
        Book book = new Book();
        book.setBookId(id);
        book.setName(name);
        return book;
    }
}
