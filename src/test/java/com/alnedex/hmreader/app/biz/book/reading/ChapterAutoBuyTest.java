package com.alnedex.hmreader.app.biz.book.reading;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.TextReadModel;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookRepository;
import com.alnedex.hmreader.app.biz.user.Account;
import com.alnedex.hmreader.app.biz.user.bean.BuyChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.ui.AutoBuyListActivity;
import com.alnedex.hmreader.app.biz.user.pay.ui.AutoBuyListActivity_;
import com.alnedex.hmreader.app.biz.user.pay.ui.BuyActivity;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static com.alnedex.hmreader.app.biz.book.reading.ReaderMoreJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Auto-buy of a book's charged chapters, in a class of its own as the chapters it buys stay bought on
 * the stand-in: ticked on the buy page, the next chapter is bought without it until the account's
 * auto-buy list turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ChapterAutoBuyTest {

    @Test
    public void autoBuyTickedOnTheBuyPageBuysTheNextChargedChapterUntilTurnedOffInItsList() throws Exception {
        Account.connect();
        BackendServer.give(ModuleRegistry.getUserModule().getUserId(), 100, 0);
        // 1005, charged from its chapter 2, on the shelf (the auto-buy list shows books kept there)
        Book book = new Book();
        book.setBookId("1005");
        book.setName("灯塔手记");
        book.setChargeMode("1");
        book.setBookSource(Book.BOOK_SOURCE_GENUINE);
        // subscribe makes the shelf add happen. The auto-buy list only shows books on the shelf.
        BookRepository.getInstance().addToShelf(book).subscribe();
        // Chapter 2 is the first charged chapter of 1005, so the reader opens the buy page.
        BookReadListenActivity.start(RuntimeEnvironment.getApplication(), book, 2, "from_book_detail", null);
        BookReadListenActivity reader = ReaderJobsTest.open(ReaderJobsTest.captured());
        // A one-slot array, so the lambdas can store the intent they capture.
        final Intent[] buy = new Intent[1];
        assertTrue(waitFor(() -> (buy[0] = ReaderJobsTest.captured()) != null));
        BuyActivity screen = Robolectric.buildActivity(BuyActivity.class, buy[0]).setup().get();
        CheckBox autoBuy = screen.findViewById(R.id.auto_buy);
        // Auto-buy starts unticked, so the tap below turns it on.
        assertFalse(autoBuy.isChecked());
        autoBuy.performClick();
        screen.findViewById(R.id.btn_buy).performClick();
        // The buy page finishes once the purchase is done.
        assertTrue(waitFor(screen::isFinishing));
        // The buy page's result code goes to the reader by hand, with the intent it was started
        // with.
        Shadows.shadowOf(reader).receiveResult(buy[0], Shadows.shadowOf(screen).getResultCode(), null);

        // Chapter 2 is read; going on, chapter 3 is bought and read without the buy page.
        TextReadModel model = ReaderJobsTest.readModel(reader);
        assertTrue(waitFor(() -> model.isDataReady() && model.getPageCount() > 0));
        assertEquals("第二章 守灯人", model.getChapter().getChapterInfo().getName());
        // Flipping once per page of the current chapter moves the reader into the next one.
        for (int i = model.getPageCount(); i > 0; i--) {
            model.flippedToNextPage(false, 0);
        }
        // Chapter position 2 is the third chapter, as the title below shows.
        assertTrue(waitFor(() -> model.isDataReady() && model.getChapterPosition() == 2 && model.getPageCount() > 0));
        assertEquals("第三章 雾夜", model.getChapter().getChapterInfo().getName());
        // Auto-buy bought chapter 3 without starting the buy page.
        assertNull(ReaderJobsTest.captured());

        // The account's auto-buy list shows the book; a long press turns it off, and chapter 4 asks again.
        AutoBuyListActivity.start(reader);
        // Opened with the intent that AutoBuyListActivity.start built.
        Activity list = Robolectric.buildActivity(AutoBuyListActivity_.class, ReaderJobsTest.captured()).setup().get();
        ListView books = list.findViewById(R.id.auto_buy_list);
        assertTrue(waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 1));
        assertEquals("灯塔手记", ((AutoBuyInfo) books.getAdapter().getItem(0)).getBookName());
        // A long press on the only row asks to turn auto-buy off. The dialog's left button
        // confirms it.
        books.getOnItemLongClickListener().onItemLongClick(books, books.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.lab.R.id.leftBtn).performClick();
        // The empty view appears once the book has left the list.
        assertTrue(waitFor(() -> list.findViewById(R.id.empty).getVisibility() == View.VISIBLE));
        // Flips through chapter 3 into chapter 4, which auto-buy no longer covers.
        for (int i = model.getPageCount(); i > 0; i--) {
            model.flippedToNextPage(false, 0);
        }
        assertTrue(waitFor(() -> (buy[0] = ReaderJobsTest.captured()) != null));
        assertEquals(BuyActivity.class.getName(), buy[0].getComponent().getClassName());
        // The chapter index arrives as a string, here "4".
        assertEquals("4", ((BuyChapterInfo) buy[0].getSerializableExtra("buy.chapter.info")).mTextChapter.getChapterIndex());
    }
}
