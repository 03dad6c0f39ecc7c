package com.alnedex.hmreader.app.biz.book.reading;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.domain.ChapterBase;
import com.alnedex.hmreader.app.biz.book.reading.bean.TextGrepAbstractItem;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.ErrorCorrectionActivity_;
import com.alnedex.hmreader.app.biz.book.reading.ui.ReadMenuDialog;
import com.alnedex.hmreader.app.biz.book.reading.ui.TextGrepDialog;
import com.alnedex.hmreader.app.biz.book.reading.ui.TextReadModel;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;

import static com.alnedex.hmreader.app.biz.book.reading.ReaderMoreJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The reading menu's more dialog (ReadMenuDialog) on a local TXT and on the store's 1001: full-text
 * search, the bookmark item, feedback and the copied link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class MoreMenuJobsTest {

    /** The reading menu's more button, then the item of the dialog it opens. */
    static void tapMore(BookReadListenActivity reader, int item) {
        // Each idle lets the click's work land: first the dialog is shown, then the item has acted
        // before the caller checks.
        reader.findViewById(R.id.btn_more).performClick();
        ShadowLooper.idleMainLooper();
        ReaderMenuJobsTest.shown(reader.getSupportFragmentManager(), ReadMenuDialog.class).getView().findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * 全文搜索 refuses an empty keyword, lists the word's places in the chapters given, and a tap on
     * the last place turns the page to it.
     */
    static void searchTurnsToThePlace(BookReadListenActivity reader, String word, Integer... chapters) throws Exception {
        tapMore(reader, R.id.btn_text_grep);
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof TextGrepDialog && search.isShowing());
        // Submitted while the keyword is still empty.
        search.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_edit)).setText(word);
        search.findViewById(R.id.btn_submit).performClick();
        ListView list = ((PullToRefreshLoadMoreListView) search.findViewById(R.id.list_view)).getRefreshableView();
        // One row per place found, so a chapter is listed as often as the word occurs in it.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == chapters.length));
        List<Integer> listed = new ArrayList<>();
        for (int i = 0; i < chapters.length; i++) {
            listed.add(((TextGrepAbstractItem) list.getAdapter().getItem(i)).mChapterIndex);
        }
        assertEquals(Arrays.asList(chapters), listed);

        // A fresh row is built for the last place, and its text is what takes the tap.
        list.getAdapter().getView(chapters.length - 1, null, list).findViewById(R.id.text_abs).performClick();
        TextReadModel model = ReaderJobsTest.readModel(reader);
        assertTrue(waitFor(() -> model.getChapterIndex() == chapters[chapters.length - 1] && model.isDataReady()));
        ChapterBase chapter = model.getChapter();
        // The current page runs from the current offset to the next page's start, or to the
        // chapter's end on its last page; the word must lie within it.
        int page = chapter.offset2TextPageIndex(model.getCurrentOffset());
        int end = page + 1 < chapter.getTextPagesCount() ? ChapterBase.getTextPageOffset(chapter, page + 1) : chapter.getContent().length();
        assertTrue(chapter.getContent().substring(model.getCurrentOffset(), end).contains(word));
        assertFalse(search.isShowing());
    }

    /** 书签 adds the page's bookmark, which the menu's bookmark button then shows, and removes it the next time. */
    static void bookmarkIsAddedAndRemoved(BookReadListenActivity reader) {
        TextReadModel model = ReaderJobsTest.readModel(reader);
        tapMore(reader, R.id.bookmark_layout);
        assertTrue(model.isPageBookmarked() && reader.findViewById(R.id.menu_btn_bookmark).isSelected());
        tapMore(reader, R.id.bookmark_layout);
        assertFalse(model.isPageBookmarked() || reader.findViewById(R.id.menu_btn_bookmark).isSelected());
    }

    @Test
    public void onALocalTxt() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int chapter = 1; chapter <= 3; chapter++) {
            text.append("第").append(chapter).append("章 航行\n");
            for (int i = 0; i < 60; i++) {
                // i % 25 == 20 holds for i = 20 and i = 45 below 60, so chapters 2 and 3 hold the
                // word twice each and chapter 1 not at all: hence the expected 2, 2, 3, 3.
                text.append(chapter > 1 && i % 25 == 20 ? "远处亮起一座琥珀色的灯塔。\n" : "船在海面上缓缓前行，天色一点点暗下来。\n");
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "航记.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        BookReadListenActivity.readBookFromLocalSdcard(RuntimeEnvironment.getApplication(), new LocalBook(file.getPath(), null), null);
        BookReadListenActivity reader = ReaderJobsTest.open(ReaderJobsTest.captured());
        assertTrue(waitFor(ReaderJobsTest.readModel(reader)::isDataReady));
        searchTurnsToThePlace(reader, "琥珀色", 2, 2, 3, 3);
        bookmarkIsAddedAndRemoved(reader);
    }

    @Test
    public void onTheStoresBook() throws Exception {
        // The sysconfig, as the splash loads it, names the book share page that 复制链接 starts from.
        Screens.loadConfig();
        Book book = new Book();
        book.setBookId("1001");
        book.setName("山间小记");
        BookReadListenActivity.readBook(RuntimeEnvironment.getApplication(), book, "from_book_detail", null);
        BookReadListenActivity reader = ReaderJobsTest.open(ReaderJobsTest.captured());
        TextReadModel model = ReaderJobsTest.readModel(reader);
        // Search goes through the chapters on the device: the second one and, fetched ahead of it, the third.
        assertTrue(waitFor(() -> model.getFlipTypeToNextPage(0) == TextReadModel.FLIP_TYPE_YES));
        model.flippedToNextPage(false, 0);
        assertTrue(waitFor(() -> model.getFlipTypeToNextPage(0) == TextReadModel.FLIP_TYPE_YES));
        searchTurnsToThePlace(reader, "落", 2, 3, 3);
        bookmarkIsAddedAndRemoved(reader);

        tapMore(reader, R.id.feedback_layout);
        Intent report = ReaderJobsTest.captured();
        // Feedback on a store book opens the report form for that book.
        assertEquals(ErrorCorrectionActivity_.class.getName(), report.getComponent().getClassName());
        assertEquals("1001", report.getStringExtra("contentId"));

        tapMore(reader, R.id.btn_copy_link);
        String link = ((ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The link's base is the local backend's address; the link itself is the failure message.
        assertTrue(link, link.startsWith(BackendServer.start() + "pages/share/book.html?bookId=1001&"));
        try (InputStream in = new URL(link).openStream()) {
            // With \A as the delimiter, next() returns the whole page.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("山间小记"));
        }
    }
}
