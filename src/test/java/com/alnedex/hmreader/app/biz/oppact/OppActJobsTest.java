package com.alnedex.hmreader.app.biz.oppact;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.ui.OppActDialog;
import com.alnedex.hmreader.app.biz.oppact.ui.OppDebugActivity;
import com.alnedex.hmreader.app.biz.oppact.ui.VouchersResultDialog;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.user.Account;
import com.alnedex.hmreader.app.biz.user.pay.ui.RechargeActivity2;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.util.ApkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The float view of an operations position shows its activity in the page's container; once
 * closed, an activity shown only once stays hidden. From the app's start, the server's activities
 * show in their positions (popups of the shelf, the store and the reading page, the float view, the
 * shelf's banner and rows) and each does its job once tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class OppActJobsTest {

    @Test
    public void floatViewShowsActivityAndClosingHidesItForGood() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        // The float view adds its own layout to the container as child 0.
        OppActFloatView floatView = new OppActFloatView("1", container);
        OppContent content = new OppContent();
        content.type = OppContent.TYPE_OPP_CONTENT_ACTIVITY;
        content.activity = new OppAct();
        content.activity.id = 7;
        content.activity.title = "签到领书券";
        content.activity.iconUrl = "https://cdn.example/float.png";
        // A single-frequency activity must stop showing once the float view is closed.
        content.activity.frequencyType = OppAct.FREQUENCY_TYPE_SINGLE;
        assertTrue(content.canShow());

        floatView.setContents(Collections.singletonList(content));
        assertEquals(OppPosition.STATUS_SHOWN, floatView.status);
        ViewGroup layout = (ViewGroup) container.getChildAt(0);
        assertEquals(2, layout.getChildCount());

        // the second child is the close button
        layout.getChildAt(1).performClick();
        // Closing hides the whole container and also makes the content refuse to show again.
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(content.canShow());
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void theServersActivitiesShowInTheirPositions() throws Exception {
        FragmentActivity main = start().get();
        // the shelf's banner (position 5) pages through its activities, a tap opens one's page
        ViewGroup banner = main.findViewById(R.id.shelf_banner);
        // The banner fills asynchronously after the start.
        Screens.waitFor("banner", () -> banner.getChildCount() > 0);
        ViewPager pages = banner.findViewById(R.id.banner);
        assertEquals(2, pages.getAdapter().getCount());
        pages.getChildAt(0).findViewById(R.id.image).performClick();
        // started() takes the next started activity off the queue, so each later call sees a newer
        // one.
        Intent web = started();
        assertTrue(web.getComponent().getClassName().startsWith(HMWebViewActivity.class.getName()));
        assertTrue(web.getStringExtra("url").endsWith("/pages/channel/11.html"));
        // the store's popup (position 2 on page 2) on the first visit to the store
        int shown = ShadowDialog.getShownDialogs().size();
        ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        // Only dialogs shown after the count taken before the tab tap are searched, so the shelf's
        // earlier popup cannot match.
        popup(shown);
        // the float view (position 21), on the screen that hosts it
        final ViewGroup root = Robolectric.setupActivity(OppDebugActivity.class).findViewById(R.id.root);
        Screens.waitFor("float view", () -> root.getChildCount() > 0);
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void theShelfsRecommendationOpensTheBookOnTheShelfWhosePopupOpensRecharge() throws Exception {
        start();
        popup(0).findViewById(R.id.image).performClick();
        // peekNextStartedActivity leaves the intent queued for started() below.
        Screens.waitFor("reader", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent read = started();
        assertEquals("星夜行", ((IBook) read.getSerializableExtra("book")).getName());
        // the book is shelved on the shelf's own thread, beside the reader's start
        Screens.waitFor("shelved", () -> BookShelfModules.getInstance().isBookInShelf("1003"));
        // the reading page's popup (page 4), a recharge link
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(BookReadListenActivity.class, read).setup();
        // Runs one second of main-looper time so the reading page's posted and delayed tasks can
        // show its popup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        popup(shown).findViewById(R.id.image).performClick();
        assertEquals(RechargeActivity2.class.getName(), started().getComponent().getClassName());
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void giftsAreGivenOnceAndASecondTapIsRefused() throws Exception {
        ActivityController<MainActivity_> app = start();
        // back on the shelf, its rows offer the server's activities
        app.pause().resume();
        ListView rows = app.get().findViewById(R.id.shelf_list);
        // a gift (type 6)
        tap(rows, "新人礼包");
        // After 0 searches every dialog shown in the test; the voucher count in the dialog tells
        // the results apart.
        vouchers("10");
        tap(rows, "新人礼包");
        Screens.waitFor("refused", () -> "已参加过该活动".equals(ShadowToast.getTextOfLatestToast()));
        // a gift for logging in (type 9, a keyword link): the login screen, then the gift
        tap(rows, "登录领券");
        Account.enterCode(app.get(), "13800000033");
        vouchers("5");
        // the sign-in (type 1) of the user now logged in; signed in, a second tap gives nothing
        tap(rows, "每日签到");
        vouchers("3");
        int shown = ShadowDialog.getShownDialogs().size();
        tap(rows, "每日签到");
        // A refusal shows no dialog, so there is nothing to wait for: a fixed sleep and an idle,
        // then the dialog count must be unchanged.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void anAppActivityDownloadsItsApkAndOffersTheInstaller() throws Exception {
        // External storage is mounted and given free blocks so the download can write the apk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ActivityController<MainActivity_> app = start();
        File apk = ApkUtils.getApkFile(app.get(), ApkUtils.toFileName("com.alnedex.partner7011"));
        // The download begins with the app's start; the test waits until bytes are on disk.
        Screens.waitFor("apk", () -> apk.length() > 0);
        app.pause().resume();
        tap(app.get().findViewById(R.id.shelf_list), "伙伴应用");
        Intent install = started();
        // This MIME type makes the intent one for the package installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // Robolectric registers the manifest's receivers without their data schemes, so the package's
        // intent goes to the receiver that the package manager resolves for it
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.alnedex.partner"));
        // The first receiver the package manager resolves for the package-added intent is the one
        // invoked.
        ResolveInfo receiver = app.get().getPackageManager().queryBroadcastReceivers(added, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app.get(), added);
        // Handling the package-added broadcast removes the downloaded apk.
        assertFalse(apk.exists());
    }

    /** The app started by a new user on a device with an id, past its splash, with the server's activities kept. */
    private static ActivityController<MainActivity_> start() throws Exception {
        // Six seconds of main-looper time moves the app past its splash. The start is not done
        // until the server's activities are kept under operation_position_data.
        Account.connect();
        ActivityController<MainActivity_> app = Robolectric.buildActivity(MainActivity_.class).setup();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Screens.waitFor("activities", () -> !PreferenceUtils.getInstance().getString("operation_position_data", "").isEmpty());
        return app;
    }

    /** The activity popup that shows after the given number of dialogs shown in the test. */
    private static Dialog popup(int after) throws Exception {
        // Only OppActDialog instances count as popups.
        return showing(after, "popup", dialog -> dialog instanceof OppActDialog);
    }

    private static void vouchers(String count) throws Exception {
        showing(0, count + " vouchers", dialog -> dialog instanceof VouchersResultDialog
                && count.equals(((TextView) dialog.findViewById(R.id.tv_vouchers_count)).getText().toString()));
    }

    /** The dialog on the screen, after the given number of dialogs shown, that the check picks, once it shows. */
    private static Dialog showing(int after, String what, Predicate<Dialog> check) throws Exception {
        // The one-element array lets the lambda hand its result out. A later matching dialog
        // replaces an earlier one; once found, the result stays set in later polls even if that
        // dialog has closed.
        Dialog[] found = {null};
        Screens.waitFor(what, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (Dialog dialog : shown.subList(after, shown.size())) {
                found[0] = dialog.isShowing() && check.test(dialog) ? dialog : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the shelf's row of the title, once the shelf lists it. */
    private static void tap(ListView rows, String title) throws Exception {
        // Keeps the last row whose adapter item equals the title; -1 means not listed yet.
        int[] row = {-1};
        Screens.waitFor("row " + title, () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                row[0] = title.equals(rows.getAdapter().getItem(i)) ? i : row[0];
            }
            return row[0] >= 0;
        });
        // The row index is passed as both position and id.
        rows.performItemClick(rows, row[0], row[0]);
    }

    private static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }
}
