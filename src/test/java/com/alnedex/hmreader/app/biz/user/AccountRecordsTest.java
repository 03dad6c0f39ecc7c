/*
 * Tests the account screens. The auto-buy test uses only the local database: setUp makes RxJava's
 * single scheduler and the Android main scheduler run on the calling thread and initialises
 * DaoManager, so saves and list loads finish synchronously. tearDown resets both plugins. The
 * balance test runs under the backend test application and signs in through Account. Each screen
 * is built from the intent that the previous screen started, and page finds a fragment's view by
 * type.
 */
package com.alnedex.hmreader.app.biz.user;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookRepository;
import com.alnedex.hmreader.app.biz.user.domain.ConsumeInfo;
import com.alnedex.hmreader.app.biz.user.pay.order.AutoBuyInfoManager;
import com.alnedex.hmreader.app.biz.user.pay.ui.ConsumeRecordActivity_;
import com.alnedex.hmreader.app.biz.user.pay.ui.OrderRecordFragment;
import com.alnedex.hmreader.app.biz.user.pay.ui.MineAccountActivity;
import com.alnedex.hmreader.app.biz.user.pay.ui.MineAccountActivity_;
import com.alnedex.hmreader.app.biz.user.pay.ui.RechargeRecordFragment;
import com.alnedex.hmreader.app.biz.user.pay.ui.AutoBuyListActivity;
import com.alnedex.hmreader.app.biz.user.pay.ui.AutoBuyListActivity_;
import com.alnedex.hmreader.app.biz.user.pay.ui.VoucherActivity;
import com.alnedex.hmreader.app.biz.user.pay.ui.VoucherFragment;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.db.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account: the balance of the server is shown; its consume records are listed, a page with no
 * records says so, as does the voucher page;
 * the books set to auto-buy are listed, and removing one takes it off the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRecordsTest {

    @Before
    public void setUp() {
        // Trampoline runs each task at once on the calling thread, so blockingFirst in autoBuy
        // returns and the list loads without the looper being run.
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // The database must be open before the repositories read or write books and auto-buy
        // records.
        DaoManager.initWithListener(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        // Resetting keeps the trampoline handlers from carrying into other tests, such as the
        // balance test, which waits on the looper for server calls.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Saves the book to the shelf repository and an auto-buy record for it. blockingFirst waits
     * for each save to emit, so both exist before the list screen opens.
     */
    private static void autoBuy(String bookId, String name) {
        Book book = new Book();
        book.setBookId(bookId);
        book.setName(name);
        book.setBookSource(Book.BOOK_SOURCE_GENUINE);
        BookRepository.getInstance().insertOrUpdateBook(book).blockingFirst();
        AutoBuyInfo info = new AutoBuyInfo();
        info.setBookId(bookId);
        info.setBookName(name);
        AutoBuyInfoManager.getInstance().saveAutoBuyInfo(info).blockingFirst();
    }

    /**
     * A long press on row 0 opens a confirm dialog, and leftBtn confirms the removal, as the
     * counts after each call show.
     */
    private static void removeFirst(Activity screen, ListView list) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.lab.R.id.leftBtn).performClick();
    }

    @Test
    public void autoBuyBooksAreListedAndRemovedOne() {
        autoBuy("2001", "三体");
        autoBuy("2002", "活着");
        // start only sends an intent from a throwaway activity; the test then builds the list
        // screen itself from that intent.
        AutoBuyListActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Activity screen = Robolectric.buildActivity(AutoBuyListActivity_.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.auto_buy_list);
        assertEquals(2, list.getAdapter().getCount());

        removeFirst(screen, list);
        assertEquals(1, list.getAdapter().getCount());
        // Removing row 0 leaves the second book saved, so removal takes the pressed row and not
        // another one.
        assertEquals("活着", ((AutoBuyInfo) list.getAdapter().getItem(0)).getBookName());
        removeFirst(screen, list);
        // After the second removal the adapter is empty and the empty view shows.
        assertEquals("the list says it is empty once the last book is removed", View.VISIBLE,
                screen.findViewById(R.id.empty).getVisibility());
    }

    /**
     * Returns the view of the first fragment of the given type. If the screen holds none, it fails
     * the test with an AssertionError naming the page.
     */
    private static View page(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void balanceIsShownAndConsumeRecordsAreListed() throws Exception {
        // Signing in gives the server an account whose balance and records it returns.
        Account.signIn("13800000001");
        MineAccountActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Activity account = Robolectric.buildActivity(MineAccountActivity_.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TextView balance = account.findViewById(R.id.mine_account_coupons);
        // The balance loads from the server asynchronously, so the wait ends only when the field
        // reads "0".
        Account.waitFor("balance", () -> "0".equals(balance.getText().toString()));
        account.findViewById(R.id.layout_consume).performClick();
        FragmentActivity screen = Robolectric.buildActivity(ConsumeRecordActivity_.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        ListView list = page(screen, OrderRecordFragment.class).findViewById(R.id.record_list);
        // The test waits until the adapter is set and holds at least one record before reading
        // item 0.
        Account.waitFor("consume records", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("《海港旧事》第3章", ((ConsumeInfo) list.getAdapter().getItem(0)).chargeDetail);

        View gifts = page(screen, RechargeRecordFragment.class);
        // The recharge-record page, kept here as gifts, shows its empty view once the server
        // answers with no records.
        Account.waitFor("the gift page is empty", () -> gifts.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        // Clicking mine_voucher_date starts the voucher screen, which is built from the started
        // intent.
        account.findViewById(R.id.mine_voucher_date).performClick();
        FragmentActivity voucherScreen = Robolectric.buildActivity(VoucherActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        View vouchers = page(voucherScreen, VoucherFragment.class);
        Account.waitFor("the voucher page is empty", () -> vouchers.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals("没有可用的代金券", ((TextView) vouchers.findViewById(R.id.empty_text)).getText().toString());
    }
}
