package com.alnedex.hmreader.app.biz.shelf;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookRepository;
import com.alnedex.hmreader.app.biz.user.Account;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.BindAccountActivity;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iflytek.lab.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The bookshelf sync at sign-in: the books of the local shelf go up to the user's cloud shelf,
 * and then the cloud shelf's books come down onto the local one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ShelfSyncTest {

    private static String cloudShelf(String userId) throws Exception {
        try (InputStream in = new URL(BackendServer.start() + "shelf/books?userId=" + userId).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void signInUploadsTheLocalShelfAndFetchesTheCloudOne() throws Exception {
        // the server's config, as the splash loads it, on a device with an id
        Account.loadConfig();
        // a book read on this device before signing in
        Book book = new Book();
        book.setBookId("1003");
        book.setBookSource(Book.BOOK_SOURCE_GENUINE);
        book.setReadTextChapterId(2);
        book.setLastReadTime(System.currentTimeMillis());
        BookRepository.getInstance().addToShelf(book).subscribe();
        Account.waitFor("the book on the shelf", () -> BookRepository.getInstance().getBook("1003") != null);
        // and one listened to, five seconds into its chapter
        Book listened = new Book();
        listened.setBookId("1002");
        listened.setBookSource(Book.BOOK_SOURCE_GENUINE);
        listened.setReadType(Book.BOOK_READ_TYPE_AUDIO);
        listened.setListenAudioChapterId(2);
        listened.setListenTime(5000);
        long listenedAt = System.currentTimeMillis();
        listened.setLastReadTime(listenedAt);
        BookRepository.getInstance().addToShelf(listened).subscribe();
        Account.waitFor("the listened book on the shelf", () -> BookRepository.getInstance().getBook("1002") != null);

        // signed in on the login screen with the code the server sent; the login's result starts the sync
        HMBaseActivity host = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        ModuleRegistry.getUserModule().login(host, null, null, false);
        Account.enterCode(host, "13800000001");

        Account.waitFor("the cloud book on the local shelf", () -> BookRepository.getInstance().getBook("1001") != null);
        assertEquals("山间小记", BookRepository.getInstance().getBook("1001").getName());
        String cloud = cloudShelf("800001");
        assertTrue(cloud, cloud.contains("\"id\":\"1003\""));
        String listenedTime = null;
        for (JsonElement b : new JsonParser().parse(cloud).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("books")) {
            if ("1002".equals(b.getAsJsonObject().get("id").getAsString())) {
                listenedTime = b.getAsJsonObject().get("updateTime").getAsString();
            }
        }
        assertEquals("the listened book goes up with when it was listened to", DateTimeUtil.millsToTime(listenedAt), listenedTime);
    }
}
