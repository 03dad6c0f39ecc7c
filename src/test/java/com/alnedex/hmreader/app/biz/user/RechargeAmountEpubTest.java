/*
 * Both tests run on the backend test application. The first drives two web-backed recharge screens
 * through their "Client" JavaScript interfaces, replays each started intent into the next activity
 * and feeds the result back by hand. The second opens the reading activity through its own start
 * call and waits for the reading model's fetch error. It then gives the shadow storage room,
 * clicks through the download dialog, and polls until the file exists and the reading page shows
 * the first chapter.
 */
package com.alnedex.hmreader.app.biz.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;
import com.alnedex.hmreader.app.biz.converter.jsbridge.RechargeJsInterface;
import com.alnedex.hmreader.app.biz.user.pay.ui.RechargeActivity2;
import com.alnedex.hmreader.app.biz.user.pay.ui.RechargeAmountActivity;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.storage.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recharge amount screen hands the picked amount on to the channel step, whose order stays
 * unpaid; the reading menu's download of an online EPUB opens the purchase flow's download dialog,
 * which downloads a book that needs no purchase, and the open reading page then reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class RechargeAmountEpubTest {

    /**
     * Both recharge screens host a BrowserFragment in R.id.fragment; the cast to HMBaseActivity
     * reaches the support fragment manager, and the interface is taken from the web view's shadow
     * so that tests can call it the way page script would.
     */
    private static RechargeJsInterface client(Activity screen) {
        Fragment page = ((HMBaseActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment);
        return (RechargeJsInterface) shadowOf(((BrowserFragment) page).getWebView()).getJavascriptInterface("Client");
    }

    @Test
    public void pickedAmountGoesOnToTheChannelStepWhichEndsUnpaid() throws Exception {
        Account.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeAmountActivity.class)
                .putExtra("pay_type", RechargeAmountActivity.PAY_PROPRIETARY_TYPE);
        RechargeAmountActivity amounts = Robolectric.buildActivity(RechargeAmountActivity.class, intent).setup().get();
        BrowserFragment page = (BrowserFragment) amounts.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals(UrlConfig.getRechargeAmountUrl(), shadowOf(page.getWebView()).getLastLoadedUrl());
        // Calls the interface as page script would, picking the amount whose id is 1.
        client(amounts).selecetRechargeAmount("{\"id\":1,\"money\":\"6\",\"bookToken\":600}");

        // The amount screen starts the channel step for a result, so the shadow records it among
        // the for-result intents, not the plain ones.
        ShadowActivity.IntentForResult next = shadowOf(amounts).getNextStartedActivityForResult();
        assertEquals(RechargeActivity2.class.getName(), next.intent.getComponent().getClassName());
        RechargeActivity2 channels = Robolectric.buildActivity(RechargeActivity2.class, next.intent).setup().get();
        final RechargeJsInterface channelClient = client(channels);
        // The channel screen's order already holds amount id 1, so the picked amount travelled
        // through the intent.
        assertEquals(1, channelClient.getOrder().amount.id);
        channelClient.gotoRecharge("{\"amount\":{\"id\":1,\"money\":\"6\"},\"channel\":{\"channel\":\"hwpay_iap\"}}");
        // The order number comes back from the server asynchronously, hence the poll.
        Account.waitFor("recharge order made", () -> channelClient.getOrder().orderNo != null);

        channels.finish();
        // Finishing the channel screen and passing its result code and intent back by hand stands
        // for the system's result delivery, which the amount screen handles before it finishes.
        shadowOf(amounts).receiveResult(next.intent, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
        amounts.finish();
        // An order that was made but never paid must not surface as a successful recharge.
        assertNotEquals(Activity.RESULT_OK, shadowOf(amounts).getResultCode());
    }

    @Test
    public void epubNeedingNoPurchaseIsDownloadedFromTheReadingMenu() throws Exception {
        Account.connect();
        Book book = new Book();
        book.setBookId("1004");
        book.setName("园丁手册");
        book.setBookType(Book.EPUB_BOOK);
        // readBook records a start intent on the application; the next line builds the host
        // activity from it.
        BookReadListenActivity.readBook(RuntimeEnvironment.getApplication(), book, "from_book_detail", null);
        final BookReadListenActivity host = Robolectric.buildActivity(BookReadListenActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // On a device with no room the page's own fetch of the file fails after its retries (error state 4).
        final BookReadModel model = ((BookReadFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getReadModel();
        // Each poll also advances the main looper by one second, letting the page's delayed
        // retries run until the model reports state 4.
        Account.waitFor("the page's fetch failed", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return model.getBookState() == 4;
        });
        // A device with its storage mounted and room on it, which the download SDK checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage path, so a free-space query there sees
        // room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        host.findViewById(R.id.btn_download).performClick();
        // The dialog fragment is found by its tag, and its view can appear only after the fragment
        // is added, so both are checked.
        Account.waitFor("download dialog", () -> host.getSupportFragmentManager().findFragmentByTag("download-epub") != null
                && host.getSupportFragmentManager().findFragmentByTag("download-epub").getView() != null);
        // The dialog has its own view with id btn_download, separate from the menu's button, so
        // the id is looked up inside the dialog's view.
        host.getSupportFragmentManager().findFragmentByTag("download-epub").getView().findViewById(R.id.btn_download).performClick();
        // Both the EPUB file for book 1004 and the dialog's removal must be seen before the toast
        // check.
        Account.waitFor("EPUB downloaded and the dialog closed", () -> FileManager.getEpubFile(true, "1004").exists()
                && host.getSupportFragmentManager().findFragmentByTag("download-epub") == null);
        assertEquals(host.getString(R.string.notification_download_complete), ShadowToast.getTextOfLatestToast());
        // The open page reads the downloaded file.
        Account.waitFor("the book's first page", () -> "第一章 土".contentEquals(((TextView) host.findViewById(R.id.chapter_name)).getText()));
    }
}
