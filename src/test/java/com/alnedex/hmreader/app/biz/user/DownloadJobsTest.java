package com.alnedex.hmreader.app.biz.user;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.user.download.manager.HMDownloadManager;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.storage.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Downloads through the server: a book's chapters are fetched by their download addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class DownloadJobsTest {

    @Test
    public void chaptersOfABookAreDownloaded() throws Exception {
        Account.connect();
        Book book = new Book();
        book.setBookId("1001");
        book.setName("山间小记");
        HMDownloadManager.getInstance().startDownload2(UserHelper.createDownloadTask(book, null, 1, 3));
        FileManager files = FileManager.getInstance();
        Account.waitFor("chapters downloaded", () -> files.isChapterDownloaded("1001", 1)
                && files.isChapterDownloaded("1001", 2) && files.isChapterDownloaded("1001", 3));
    }
}
