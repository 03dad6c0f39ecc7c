package com.alnedex.hmreader.app.biz.shelf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.config.callback.ConfigView;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.sysconfig.ConfigPresenter;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookRepository;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.BindAccountActivity;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.LoginActivity2_;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookshelf sync at sign-in: the books of the local shelf go up to the user's cloud shelf,
 * and then the cloud shelf's books come down onto the local one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ShelfSyncTest {

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out: " + what);
    }

    private static String cloudShelf(String userId) throws Exception {
        try (InputStream in = new URL(BackendServer.start() + "shelf/books?userId=" + userId).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void signInUploadsTheLocalShelfAndFetchesTheCloudOne() throws Exception {
        // the server's config, as the splash loads it, on a device with an id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        final boolean[] loaded = {false};
        ConfigPresenter config = new ConfigPresenter();
        config.attachView(new ConfigView() {
            public void onLoadStart() {
            }

            public void onLoadError(IflyException error, int retryCount) {
            }

            public void onLoadSuccess(ConfigInfo info, int retryCount) {
                loaded[0] = true;
            }

            public void onLoadFinish() {
            }
        });
        config.requestConfig();
        waitFor("sysconfig", () -> loaded[0]);
        // a book read on this device before signing in
        Book book = new Book();
        book.setBookId("1003");
        book.setBookSource(Book.BOOK_SOURCE_GENUINE);
        book.setReadTextChapterId(2);
        book.setLastReadTime(System.currentTimeMillis());
        BookRepository.getInstance().addToShelf(book).subscribe();
        waitFor("the book on the shelf", () -> BookRepository.getInstance().getBook("1003") != null);

        // signed in on the login screen with the code the server sent; the login's result starts the sync
        HMBaseActivity host = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        ModuleRegistry.getUserModule().login(host, null, null, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        HMBaseActivity login = Robolectric.buildActivity(LoginActivity2_.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.phone_input)).setText("13800000001");
        login.findViewById(R.id.btn_get_code).performClick();
        waitFor("verify code", () -> BackendServer.issuedCode("13800000001") != null);
        ((EditText) login.findViewById(R.id.code_input)).setText(BackendServer.issuedCode("13800000001"));
        login.findViewById(R.id.btn_login).performClick();
        waitFor("signed in", login::isFinishing);
        ShadowActivity screen = shadowOf(login);
        shadowOf(host).receiveResult(intent, screen.getResultCode(), screen.getResultIntent());

        waitFor("the cloud book on the local shelf", () -> BookRepository.getInstance().getBook("1001") != null);
        assertEquals("山间小记", BookRepository.getInstance().getBook("1001").getName());
        String cloud = cloudShelf("800001");
        assertTrue(cloud, cloud.contains("\"id\":\"1003\""));
    }
}
