/*
 * Drives the pay screens with Robolectric. Purchase intents are built from hand-made book, charge
 * and balance data. Started activities are read from the activity's shadow instead of being
 * launched, and results are fed back through receiveResult. The two tests that run on the backend
 * test application first sign in or connect through Account, then poll with Account.waitFor until
 * the server's asynchronous answer shows up.
 */
package com.alnedex.hmreader.app.biz.user;

import android.app.Activity;
import android.content.Intent;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.jsbridge.JsVipInterface;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.user.bean.BuyBookInfo;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;
import com.alnedex.hmreader.app.biz.user.impl.UserModuleImpl;
import com.alnedex.hmreader.app.biz.user.pay.ui.BuyActivity;
import com.alnedex.hmreader.app.biz.user.pay.ui.RechargeActivity2;
import com.alnedex.hmreader.app.biz.user.pay.ui.VoucherActivity;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.BindAccountActivity;
import com.alnedex.hmreader.app.biz.user.vip.listener.PayResultListener;
import com.alnedex.hmreader.app.biz.user.vip.ui.MineVipActivity;
import com.alnedex.hmreader.app.biz.user.voucher.VoucherBookActivity;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account, recharge and VIP: a purchase the balance can't cover goes to recharge, a Huawei pay
 * ends unpaid, and a VIP purchase left without paying reports "cancelled"; the my-VIP page
 * orders VIP on the server, which the Huawei pay leaves unpaid; a voucher given to the user is
 * listed, and its scope opens the page of the books it buys.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Builds the purchase payload for book 1001, with the chapter price as a string and the
     * balance as an int, so the two buy cases differ only in these numbers; bookCosting("100", 30)
     * gives a balance below the price.
     */
    private static BuyBookInfo bookCosting(String price, int balance) {
        Book book = new Book();
        book.setBookId("1001");
        book.setName("测试书");
        ChaptersChargeInfo charge = new ChaptersChargeInfo();
        charge.totalPrice = price;
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.balance = balance;
        // The setters chain, each returning the same BuyBookInfo.
        return new BuyBookInfo().setBook(book).setBalance(balanceInfo).setBookChargeInfo(charge);
    }

    private static BuyActivity openBuy(BuyBookInfo info) {
        // setup() runs create, start and resume, so the returned screen already has its views.
        Intent intent = new Intent().putExtra("buy.book.info", info);
        return Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
    }

    @Test
    public void buyBeyondBalanceGoesToRechargeAndRechargeEndsUnpaid() {
        // A price of 100 against a balance of 30: the buy click starts RechargeActivity2 instead
        // of ordering.
        BuyActivity poor = openBuy(bookCosting("100", 30));
        poor.findViewById(R.id.btn_buy).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's record, so each
        // started intent can be read only once.
        Intent next = shadowOf(poor).getNextStartedActivity();
        assertEquals(RechargeActivity2.class.getName(), next.getComponent().getClassName());

        BuyActivity rich = openBuy(bookCosting("100", 300));
        rich.findViewById(R.id.btn_buy).performClick();
        // A balance of 300 covers the price of 100, so no activity is started and the shadow
        // returns null.
        assertNull("enough balance orders at once", shadowOf(rich).getNextStartedActivity());

        // The anonymous callback writes into a one-element array because captured locals must be
        // effectively final; 0 means no callback ran, 1 success, -1 failure.
        final int[] outcome = {0};
        PayUtils.startPay(new PayOrderInfo(), new PayUtils.PayCallback() {
            @Override
            public void onPaySuccess() {
                outcome[0] = 1;
            }

            @Override
            public void onPayFailed(int errorCode) {
                outcome[0] = -1;
            }
        });
        // The check follows startPay at once, so the failure callback must run within that call
        // for an empty PayOrderInfo.
        assertEquals("Huawei pay answers unpaid", -1, outcome[0]);
    }

    @Test
    public void vipPurchaseLeftUnpaidReportsCancelled() {
        // BindAccountActivity is used here just as an HMBaseActivity host from which openVIP
        // starts the VIP page.
        HMBaseActivity host = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        final int[] result = {0};
        new UserModuleImpl().openVIP(host, new PayResultListener() {
            @Override
            public void onPayResult(int resultCode) {
                result[0] = resultCode;
            }
        }, "test", null);
        ShadowActivity shadow = shadowOf(host);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(MineVipActivity.class.getName(), started.getComponent().getClassName());
        // Delivering RESULT_CANCELED through the shadow runs the host's result handling, which has
        // to reach the listener passed to openVIP.
        shadow.receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(2, result[0]);
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void myVipPageOrdersVipThatStaysUnpaid() throws Exception {
        Account.signIn("13800000001");
        FragmentActivity vip = Robolectric.buildActivity(MineVipActivity.class).setup().get();
        BrowserFragment page = (BrowserFragment) vip.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals(UrlConfig.getMyVipPageUrl(), shadowOf(page.getWebView()).getLastLoadedUrl());
        // The interface registered as "Client" is the one the page's scripts call; the test calls
        // it directly with the JSON a script would pass.
        JsVipInterface client = (JsVipInterface) shadowOf(page.getWebView()).getJavascriptInterface("Client");
        client.openVIP("{\"vip\":{\"id\":1},\"channel\":{\"channel\":\"hwpay_iap\"}}");
        // The order is made asynchronously, so the test polls until the interface holds an order
        // number.
        Account.waitFor("VIP order made", () -> client.getVipOrder().orderNo != null);
        // A result other than RESULT_OK and isVIP false show that an order number by itself grants
        // no VIP.
        assertNotEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertFalse(ModuleRegistry.getUserModule().isVIP());
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void aVoucherGivenIsListedAndItsScopeOpensTheBooksItBuys() throws Exception {
        Account.connect();
        // Puts a voucher on the test server for the signed-in user before the voucher screen
        // opens, so its first query can find it.
        BackendServer.give(ModuleRegistry.getUserModule().getUserId(), 0, 5);
        FragmentActivity vouchers = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        // The first fragment's record_list is taken as the usable list; its adapter is filled only
        // after the server answers, hence the wait below.
        ListView usable = vouchers.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.record_list);
        Account.waitFor("usable voucher", () -> usable.getAdapter() != null && usable.getAdapter().getCount() > 0);
        usable.getAdapter().getView(0, null, usable).findViewById(R.id.tv_use_scope).performClick();
        Intent started = shadowOf(vouchers).getNextStartedActivity();
        assertEquals(VoucherBookActivity.class.getName(), started.getComponent().getClassName());
        // Replaying the started intent into a new activity gives the book page exactly the extras
        // the voucher screen set.
        FragmentActivity books = Robolectric.buildActivity(VoucherBookActivity.class, started).setup().get();
        BrowserFragment page = (BrowserFragment) books.getSupportFragmentManager().findFragmentById(R.id.fragment);
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        // A 200 response from the loaded URL shows that the test server serves the page the
        // voucher scope leads to.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }
}
