/*
 * Hosts one fragment at a time, chosen by mode. Every static entry goes through buildIntent.
 * showIntent reads the intent on create and on each new intent, and either moves the reading
 * fragment that is showing or replaces the fragment. mode is 0 before the first page is shown and
 * during switchMode, which forces a fresh fragment. ReadListenPresenter gets lifecycle and mode
 * events with the page name that modeNames gives for the current mode.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.domain.WebChapterSet;
import com.alnedex.hmreader.app.biz.book.report.ReadListenPresenter;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.tts.volume.VolumeKeyHandler;

/**
 * 看书/听书界面：一本书的阅读页（BookReadFragment）、网页看书（BrowserFragment）和听书页（ReadingView）。
 * Every way in goes through an intent built here; a new intent for the running screen changes
 * the book or position in place (singleTask).
 */
public class BookReadListenActivity extends HMBaseActivity {

    /**
     * These values index ReadListenPresenter.modeNames through pageName; 0 means no page has been
     * shown yet.
     */
    public static final int MODE_READ = 1;
    public static final int MODE_WEB = 2;
    public static final int MODE_LISTEN = 3;

    /**
     * BookReadFragment reuses these keys for its arguments.
     */
    static final String EXTRA_BOOK = "book";
    static final String EXTRA_MODE = "read.mode";
    static final String EXTRA_CHAPTER_INDEX = "chapter.index";
    static final String EXTRA_CHAPTER_OFFSET = "chapter.offset";
    static final String EXTRA_CHAPTER_SET = "web.chapter.set";
    static final String EXTRA_URL = "web.url";
    static final String EXTRA_OPEN_FROM = "open.from";
    static final String EXTRA_AUTO_PLAY = "auto.play";

    private IBook book;
    private int mode;
    private Fragment current;
    /**
     * Used only in listening mode; see onKeyDown.
     */
    private final VolumeKeyHandler volumeKeyHandler = new VolumeKeyHandler(this);

    public static void readBook(Context context, IBook book, String openFrom, Bundle logBundle) {
        start(context, book, MODE_READ, -1, 0, openFrom, logBundle);
    }

    public static void start(Context context, IBook book, Integer chapterIndex, String openFrom, Bundle logBundle) {
        // A null chapter index becomes -1, meaning no chapter was chosen; the offset is always 0
        // here.
        start(context, book, MODE_READ, chapterIndex == null ? -1 : chapterIndex, 0, openFrom, logBundle);
    }

    public static void listenBook(Context context, IBook book, String openFrom, Bundle logBundle) {
        start(context, book, MODE_LISTEN, -1, 0, openFrom, logBundle);
    }

    public static void listenBook(Context context, IBook book, int chapterIndex, int chapterOffset, String openFrom, Bundle logBundle) {
        start(context, book, MODE_LISTEN, chapterIndex, chapterOffset, openFrom, logBundle);
    }

    public static void readBookFromBookmark(Context context, IBook book, Bookmark bookmark, Bundle logBundle) {
        start(context, book, MODE_READ, bookmark.getChapterIndex(), bookmark.getOffset(), "from_bookmark", logBundle);
    }

    public static void readBookFromTextCatalog(Context context, IBook book, int chapterIndex, int chapterOffset, Bundle logBundle) {
        start(context, book, MODE_READ, chapterIndex, chapterOffset, "from_text_catalog", logBundle);
    }

    public static void readBookFromLocalSdcard(Context context, LocalBook book, Bundle logBundle) {
        start(context, book, MODE_READ, -1, 0, "from_local_sdcard", logBundle);
    }

    public static void enterReaderModeFromWeb(Context context, WebBook webBook, WebChapterSet chapterSet, Bundle logBundle) {
        Intent intent = buildIntent(context, webBook, MODE_READ, -1, 0, "from_web_page", logBundle);
        // Only the web reader mode carries a chapter set, so it is added after the common extras.
        intent.putExtra(EXTRA_CHAPTER_SET, chapterSet);
        context.startActivity(intent);
    }

    public static void readWebBookFromCatalog(Context context, WebBook webBook, String sectionUrl, Bundle logBundle) {
        Intent intent = buildIntent(context, webBook, MODE_READ, -1, 0, "from_web_catalog", logBundle);
        intent.putExtra(EXTRA_URL, sectionUrl);
        context.startActivity(intent);
    }

    public static void listenWebBookFromCatalog(Context context, WebBook webBook, String sectionUrl, Bundle logBundle) {
        Intent intent = buildIntent(context, webBook, MODE_LISTEN, -1, 0, "from_web_catalog", logBundle);
        intent.putExtra(EXTRA_URL, sectionUrl);
        context.startActivity(intent);
    }

    public static void webSearch(Context context, String url, Bundle logBundle) {
        Intent intent = buildIntent(context, null, MODE_WEB, -1, 0, "from_web_search", logBundle);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * Opens the listening page of the book that the notification plays, without restarting it.
     */
    public static Intent buildNotificationIntent(Context context, IBook book) {
        Intent intent = buildIntent(context, book, MODE_LISTEN, -1, 0, "from_notification", null);
        // false overrides the true that buildIntent sets for listening.
        intent.putExtra(EXTRA_AUTO_PLAY, false);
        return intent;
    }

    public static Intent buildReadNotificationIntent(Context context, IBook book) {
        return buildIntent(context, book, MODE_READ, -1, 0, "from_notification", null);
    }

    private static void start(Context context, IBook book, int mode, int chapterIndex, int offset, String openFrom, Bundle logBundle) {
        context.startActivity(buildIntent(context, book, mode, chapterIndex, offset, openFrom, logBundle));
    }

    private static Intent buildIntent(Context context, IBook book, int mode, int chapterIndex, int offset, String openFrom, Bundle logBundle) {
        Intent intent = new Intent(context, BookReadListenActivity.class);
        if (logBundle != null) {
            // The log extras go in first, so the named extras below win on any shared key.
            intent.putExtras(logBundle);
        }
        if (!(context instanceof android.app.Activity)) {
            // Android needs NEW_TASK to start an activity from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_BOOK, book);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_CHAPTER_INDEX, chapterIndex);
        intent.putExtra(EXTRA_CHAPTER_OFFSET, offset);
        intent.putExtra(EXTRA_OPEN_FROM, openFrom);
        // Auto play is true only for listening unless the caller overrides it.
        intent.putExtra(EXTRA_AUTO_PLAY, mode == MODE_LISTEN);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_read_listen);
        Intent intent = getIntent();
        // showIntent runs first so that book and mode are set for the presenter.
        showIntent(intent);
        ReadListenPresenter.getInstance().onActivityCreate(this, pageName(), book,
                intent.getBooleanExtra(EXTRA_AUTO_PLAY, false), getLogBundle());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the new intent.
        setIntent(intent);
        int oldMode = mode;
        showIntent(intent);
        ReadListenPresenter.getInstance().onActivityNewIntent(this, book,
                intent.getBooleanExtra(EXTRA_AUTO_PLAY, false), pageName(), getLogBundle());
        // An oldMode of 0 means no page was shown, so no mode change is reported.
        if (oldMode != mode && oldMode != 0) {
            ReadListenPresenter.getInstance().onModeChanged(oldMode, mode, book, pageName(), getLogBundle());
        }
    }

    private void showIntent(Intent intent) {
        IBook newBook = (IBook) intent.getSerializableExtra(EXTRA_BOOK);
        int newMode = intent.getIntExtra(EXTRA_MODE, MODE_READ);
        int chapterIndex = intent.getIntExtra(EXTRA_CHAPTER_INDEX, -1);
        int offset = intent.getIntExtra(EXTRA_CHAPTER_OFFSET, 0);
        WebChapterSet chapterSet = (WebChapterSet) intent.getSerializableExtra(EXTRA_CHAPTER_SET);
        String url = intent.getStringExtra(EXTRA_URL);
        // The page in front keeps running when it can take the new position itself.
        if (newMode == mode && current instanceof BookReadFragment && newBook != null && newBook.equals(book)
                && chapterSet == null && url == null) {
            ((BookReadFragment) current).jumpToChapter(chapterIndex, offset);
            return;
        }
        book = newBook;
        mode = newMode;
        Fragment fragment;
        if (mode == MODE_WEB) {
            // A null book, as in web search, gives an empty title.
            fragment = BrowserFragment.newInstance(book == null ? "" : book.getName(), url, getLogBundle());
        } else if (mode == MODE_LISTEN) {
            fragment = ReadingView.newInstance(book, chapterIndex, offset, url, getLogBundle());
        } else {
            fragment = BookReadFragment.newInstance(book, chapterIndex, offset, chapterSet, url, getLogBundle());
        }
        current = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // The commit goes through even after the state has been saved, as can happen in
        // onNewIntent; the fragment's state may be lost then.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Switches between reading and listening on the same book and position.
     */
    public void switchMode(int newMode, int chapterIndex, int offset) {
        // The current book is reused. Setting mode to 0 stops showIntent from jumping in place, so
        // it always builds a fresh fragment.
        Intent intent = buildIntent(this, book, newMode, chapterIndex, offset, "from_switch", getLogBundle());
        int oldMode = mode;
        mode = 0;
        showIntent(intent);
        ReadListenPresenter.getInstance().onModeChanged(oldMode, newMode, book, pageName(), getLogBundle());
    }

    public int getMode() {
        return mode;
    }

    public IBook getBook() {
        return book;
    }

    private String pageName() {
        // mode indexes the array directly, including 0.
        return ReadListenPresenter.modeNames[mode];
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReadListenPresenter.getInstance().onActivityResume(this, book, mode, pageName(), getLogBundle());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Kept so that onPause can report which screen was opened; it is cleared after each pause.
        lastLaunchIntent = intent;
        super.startActivityForResult(intent, requestCode, options);
    }

    private Intent lastLaunchIntent;

    @Override
    protected void onPause() {
        super.onPause();
        ReadListenPresenter.getInstance().onActivityPause(this, lastLaunchIntent, mode, pageName(), getLogBundle());
        lastLaunchIntent = null;
    }

    @Override
    protected void onDestroy() {
        ReadListenPresenter.getInstance().onActivityDestroy(this, mode, pageName());
        super.onDestroy();
    }

    /**
     * The listening page sends its volume keys to the speech volume raise, as its dialogs do.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In listening mode the handler sees the key first; if it returns false, or in any other
        // mode, normal handling runs.
        return mode == MODE_LISTEN && volumeKeyHandler.onKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The reading fragment may use back to close its menu or a search first.
        if (current instanceof BookReadFragment && ((BookReadFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
