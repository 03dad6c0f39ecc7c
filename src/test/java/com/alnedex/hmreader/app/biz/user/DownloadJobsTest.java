/*
 * Tests downloads under the backend test application. The first test connects as a guest, queues
 * chapters 1 to 3 of book 1001 through HMDownloadManager and waits until FileManager reports each
 * chapter downloaded. The second test writes a download row straight into the download provider
 * and opens the download manager screen with openManager. It then reads that row's control column
 * after each pause or resume click.
 */
package com.alnedex.hmreader.app.biz.user;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.user.download.manager.HMDownloadManager;
import com.alnedex.hmreader.app.biz.user.download.ui.DownloadFragment;
import com.alnedex.hmreader.app.biz.user.download.ui.DownloadManagerActivity;
import com.alnedex.hmreader.app.biz.user.download.ui.DownloadManagerActivity_;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.download.DownloadContract;
import com.alnedex.hmreader.common.storage.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads: a book's chapters are fetched by the download addresses the server gives; the
 * download manager lists the audio being downloaded, and pauses it and all of them and goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class DownloadJobsTest {

    @Test
    public void chaptersOfABookAreDownloaded() throws Exception {
        Account.connect();
        Book book = new Book();
        book.setBookId("1001");
        book.setName("山间小记");
        // The wait below checks chapters 1, 2 and 3, matching the 1 and 3 passed here.
        HMDownloadManager.getInstance().startDownload(UserHelper.createDownloadTask(book, null, 1, 3));
        FileManager files = FileManager.getInstance();
        Account.waitFor("chapters downloaded", () -> files.isChapterDownloaded("1001", 1)
                && files.isChapterDownloaded("1001", 2) && files.isChapterDownloaded("1001", 3));
    }

    /**
     * Reads the control column of the single row at the uri. The assertions treat 1 as paused and
     * 0 as going on.
     */
    private static int control(Uri row) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(row, null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("control"));
        }
    }

    @Test
    public void audioBeingDownloadedIsListedPausedAndResumed() throws Exception {
        ContentValues values = new ContentValues();
        values.put("title", "山间小记 第1章");
        values.put("uri", "http://127.0.0.1/1.mp3");
        values.put("status", 192);
        values.put("control", 0);
        values.put("visibility", 1);
        // 100 of 1000 bytes gives the row partial progress.
        values.put("total_bytes", 1000);
        values.put("current_bytes", 100);
        // insert returns the new row's uri, which control() queries after each click.
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(DownloadContract.contentUri, values);
        FragmentActivity screen = openManager();
        View page = null;
        // Keeps the view of the last DownloadFragment found. If there is none, page stays null and
        // the next line throws.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            page = f instanceof DownloadFragment ? f.getView() : page;
        }
        final ListView downloading = page.findViewById(android.R.id.list);
        // The list loads from the provider asynchronously, so the test waits until it holds
        // exactly the inserted row.
        Account.waitFor("the download listed", () -> downloading.getAdapter() != null && downloading.getAdapter().getCount() == 1);

        // getView builds a new view for row 0; clicking its progress bar pauses that download and
        // sets control to 1.
        downloading.getAdapter().getView(0, null, downloading).findViewById(R.id.progbar).performClick();
        assertEquals("paused", 1, control(row));
        View all = page.findViewById(R.id.btn_edit);
        // With the row paused, btn_edit asks for confirmation, and leftBtn confirms, which sets
        // control back to 0.
        all.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.lab.R.id.leftBtn).performClick();
        assertEquals("off Wi-Fi, all go on once confirmed", 0, control(row));
        // With the row going again, a second click pauses everything at once, with no dialog.
        all.performClick();
        assertEquals("all paused", 1, control(row));
    }

    /**
     * Package-private so other tests here can open the screen. It builds the manager activity from
     * the intent that start() sent.
     */
    static FragmentActivity openManager() {
        DownloadManagerActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        return Robolectric.buildActivity(DownloadManagerActivity_.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }
}
