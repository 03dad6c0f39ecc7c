/*
 * The first two tests call VipBookHelper's static rules on plain values. The third opens the VIP
 * library on the backend test application, types a search and submits it. It then idles the main
 * looper until the search fragment's list has an adapter, and reads the book names from its
 * TypeObject rows.
 */
package com.alnedex.hmreader.app.biz.user;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TypeObject;
import com.alnedex.hmreader.app.biz.user.vip.VipBookHelper;
import com.alnedex.hmreader.app.biz.user.vip.ui.VipBookLibActivity;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The VIP book rules behind prices and the VIP library: promotion state, limited-free state and
 * which books can be bought. A search in the VIP library lists only the books free for VIP members.
 */
@RunWith(RobolectricTestRunner.class)
public class VipRulesTest {

    @Test
    public void promotionAndLimitedFreeStates() {
        BigDecimal ten = BigDecimal.TEN;
        // With 10 as the first price, a second price of zero gives state 3, a lower one 2, and a
        // higher one or null gives 1.
        assertEquals(3, VipBookHelper.getPriceState(ten, BigDecimal.ZERO));
        assertEquals(2, VipBookHelper.getPriceState(ten, new BigDecimal("5")));
        assertEquals(1, VipBookHelper.getPriceState(ten, new BigDecimal("12")));
        assertEquals(1, VipBookHelper.getPriceState(ten, null));

        Book book = new Book();
        // A Book with no endTime set gives state 3.
        assertEquals(3, VipBookHelper.getVipFreeState(book));
        // endTime holds epoch milliseconds as a string; a time one second past gives 2, and one
        // hour ahead gives 1.
        book.endTime = String.valueOf(System.currentTimeMillis() - 1000L);
        assertEquals(2, VipBookHelper.getVipFreeState(book));
        book.endTime = String.valueOf(System.currentTimeMillis() + 3600 * 1000L);
        assertEquals(1, VipBookHelper.getVipFreeState(book));
    }

    @Test
    public void onlyFlaggedBooksOfTypeZeroOrTwoArePurchasable() {
        // In the cases checked, purchasable needs a first argument of "0" or "2" and a second of
        // "1"; a null first argument gives false instead of throwing.
        assertTrue(VipBookHelper.isPurchasable("0", "1"));
        assertTrue(VipBookHelper.isPurchasable("2", "1"));
        assertFalse(VipBookHelper.isPurchasable("1", "1"));
        assertFalse(VipBookHelper.isPurchasable("0", "0"));
        assertFalse(VipBookHelper.isPurchasable(null, "1"));
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void vipLibrarySearchListsOnlyVipBooks() throws Exception {
        VipBookLibActivity activity = Robolectric.buildActivity(VipBookLibActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("小");
        activity.findViewById(R.id.btn_submit).performClick();
        ListView list = null;
        // Tries up to 500 rounds 20 ms apart, about ten seconds, idling the looper each round; the
        // list is looked up again each time because the search answer arrives asynchronously.
        for (int i = 0; i < 500 && (list == null || list.getAdapter() == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            list = (ListView) activity.findViewById(R.id.fragment_search).findViewById(R.id.book_list);
        }
        // "小" is in 山间小记, 园丁手册 and 海港旧事; only 海港旧事 is free for VIP members
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TypeObject) {
                // Each TypeObject row's mData holds a Book, whose name is collected.
                names.add(((Book) ((TypeObject) adapter.getItem(i)).mData).getName());
            }
        }
        // Comparing the whole list also checks that no other book is listed.
        assertEquals(Arrays.asList("海港旧事"), names);
    }
}
