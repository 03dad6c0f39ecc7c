/*
 * Abstract base for a reader's book model. It tracks a load state, runs the book load in the
 * background, caches bookmarks per index, and coordinates full-text search through a
 * TextGrepPresenter and its dialog. prepare moves the state through PREPARE (or LOADING first for
 * EPUB) to READY or ERROR, redrawing the BookViewController after each outcome; changeBook and
 * release dispose the pending load before anything else. searchMode goes from 0 to 1 when the
 * dialog opens, to 2 when a result is chosen, and back to 0 on close or book change. Subclasses
 * supply rendering, paging and the empty hooks.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.epub.bean.IntTriple;
import com.iflytek.lab.bean.Pair;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.bookview.BookViewModel;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookType;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.reading.presenter.TextGrepPresenter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.support.ReadingCacheFactory;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.ReadMenuDialog;
import com.alnedex.hmreader.app.biz.book.reading.ui.TextGrepDialog;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.BookViewController;
import com.alnedex.hmreader.app.biz.book.store.ui.BookRecommendationActivity;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PageTapListener;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageDrawer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.PageInfoProvider;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class BookReadModel implements BookViewModel {
    /**
     * Values stored in bookState and returned by getBookState. openFullTextSearch proceeds only in
     * READY, and shows a notice only in PREPARE.
     */
    protected static final int BOOK_STATE_NONE = 0;
    protected static final int BOOK_STATE_PREPARE = 1;
    protected static final int BOOK_STATE_LOADING = 2;
    protected static final int BOOK_STATE_READY = 3;
    protected static final int BOOK_STATE_ERROR = 4;
    protected static final int BOOK_STATE_RELEASED = 5;

    protected final BookReadFragment fragment;
    protected BookViewCallback viewCallback;
    protected BookViewController readView;
    protected IBook book;
    protected PageTapListener pageListener;
    protected TextGrepPresenter grepPresenter;
    /**
     * Handle of the load started by prepareImpl. changeBook and release dispose it so that a late
     * result cannot overwrite the state of a new book or a released model.
     */
    private Disposable loadSubscription;
    private int bookState = BOOK_STATE_NONE;
    /**
     * Bookmark lists keyed by the index given to loadBookmarks and addBookmark. loadBookmarks
     * fills entries on the UI thread, and the range helpers read and edit them.
     */
    private SparseArray<List<Bookmark>> bookmarksByPage = new SparseArray<>();

    public abstract void setFontSize(float volume);

    public abstract void handleIntent(Intent intent);

    public abstract void handleEvent(HMBaseFragment fragment);

    public abstract void changeFont(String fontId, Font font);

    public void onFontSizeChanged(float rate, LinearLayout readSettingContainer, TextView previewText, TextView scrollText) {
    }

    public abstract boolean isPageInRange(int start, int end);

    public abstract void onPageDown();

    public abstract void onPageUp();

    public abstract void onViewClick(View view);

    public abstract void onViewLongClick(View view);

    public abstract void setProgress(int progress);

    protected abstract Observable<Boolean> loadBookObservable();

    public abstract void initView();

    public abstract int getCurrentPageIndex();

    public abstract IChapter getCurrentChapter();

    public abstract PageDrawer getRenderer();

    public abstract int getPageCount();

    public abstract int getTotalChapters();

    public abstract void startPlayback();

    public abstract void stopPlayback();

    /**
     * book must be non-null because its id is logged immediately.
     */
    protected BookReadModel(BookReadFragment fragment, IBook book, BookViewController readView) {
        this.fragment = fragment;
        this.book = book;
        this.readView = readView;
        Logging.d("HMBookReadModel", "当前书籍id：" + book.getBookId());
    }

    @SuppressLint("CheckResult")
    public void prepare() {
        // EPUB books enter LOADING and reach prepareImpl only when the registered callback reports
        // success. The base addPrepareCallback does nothing, so a subclass handling EPUB must
        // override it and invoke the callback. On failure the state becomes ERROR and the page is
        // redrawn without starting the load.
        if (book.getType() == BookType.BOOK_TYPE_EPUB) {
            bookState = BOOK_STATE_LOADING;
            Logging.d("HMBookReadModel", "prepare: set mBookState: BOOK_STATE_LOADING");
            addPrepareCallback(new PrepareCallback() {
                @Override
                public void onPrepared(boolean success) {
                    if (!success) {
                        bookState = BOOK_STATE_ERROR;
                        readView.reloadCurrentPageAsync();
                        return;
                    }
                    prepareImpl();
                }
            });
            // When the view already has data, the current page is redrawn at once so it renders
            // under the new LOADING state.
            if (isDataReady()) {
                getReadView().reloadCurrentPage();
            }
        } else {
            prepareImpl();
        }
    }

    /**
     * Sets PREPARE, runs loadBookObservable on the io scheduler and handles its outcome on the
     * main thread. A true emission gives READY; false or an error gives ERROR. In every case the
     * page is redrawn and onPrepareResult receives the outcome.
     */
    private void prepareImpl() {
        bookState = BOOK_STATE_PREPARE;
        Logging.d("HMBookReadModel", "prepareImpl: set mBookState: BOOK_STATE_PREPARE");
        if (isDataReady()) {
            getReadView().reloadCurrentPage();
        }
        loadSubscription = loadBookObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean res) throws Exception {
                        if (res) {
                            bookState = BOOK_STATE_READY;
                            Logging.d("HMBookReadModel", "prepareImpl: set mBookState: BOOK_STATE_READY");
                        } else {
                            bookState = BOOK_STATE_ERROR;
                            Logging.d("HMBookReadModel", "prepareImpl: set mBookState: BOOK_STATE_ERROR");
                        }
                        readView.reloadCurrentPageAsync();
                        onPrepareResult(res);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // Errors follow the same ERROR path as a false emission, so
                        // onPrepareResult receives false here.
                        Logging.d("HMBookReadModel", "prepareImpl: set mBookState: BOOK_STATE_ERROR");
                        bookState = BOOK_STATE_ERROR;
                        readView.reloadCurrentPageAsync();
                        onPrepareResult(false);
                    }
                });

    }

    protected void onPrepareResult(boolean results) {

    }

    /**
     * Returning null makes openFullTextSearch log and stop. Subclasses that support search return
     * a presenter here.
     */
    protected TextGrepPresenter createGrepPresenter() {
        return null;
    }

    protected void addPrepareCallback(PrepareCallback callback) {

    }

    /**
     * Receives the outcome of the EPUB pre-step registered in prepare; false stops the load with
     * ERROR.
     */
    public interface PrepareCallback {
        void onPrepared(boolean success);
    }

    public void onSearchToggled(boolean toggledOn) {

    }

    public void onHostPause() {

    }

    public void onActivityVisibility(boolean visibility) {

    }

    protected String resolveUrl(String targetUrl, BookRecommendation bookRecommendation) {
        return targetUrl;
    }

    /**
     * Tags the recommendation with the current book id before launching. Returns true whenever
     * h5Url is not blank, and false with nothing launched otherwise. The URL passes through the
     * overridable resolveUrl hook, which by default returns it unchanged.
     */
    public boolean openRecommendation(BookReadFragment fragment, BookRecommendation bookRecommendation) {
        bookRecommendation.bookId = book.getBookId();
        boolean handled = false;
        String targetUrl = bookRecommendation.h5Url;
        if (!StringUtils.isBlank(targetUrl)) {
            handled = true;
            targetUrl = resolveUrl(targetUrl, bookRecommendation);
            // Any URL beginning with "http", including https, is opened as is. Other values, such
            // as a relative page path, are first resolved by AppConfigHelper.resolvePageUrl.
            if (targetUrl.startsWith("http")) {
                BookRecommendationActivity.start(fragment.getContext(), targetUrl, bookRecommendation, fragment.getLogBundle());
            } else {
                BookRecommendationActivity.start(fragment.getContext(),
                        AppConfigHelper.resolvePageUrl(targetUrl), bookRecommendation, fragment.getLogBundle());
            }
        }
        return handled;
    }

    public Pair<Boolean, Boolean> getFlags() {
        return new Pair<>(true, true);
    }

    public void onAttachActivity(HMBaseActivity activity) {
    }

    public void onNewIntent(Intent intent, Book book, int readerId) {

    }

    /**
     * The pending load is disposed first so it cannot set READY for the new book. The book is
     * replaced before the presenter check, so isPresenterStale compares against the new book and
     * the presenter is kept only when isSameBook reports true for it. prepare then restarts
     * loading from NONE. searchMode is reset without calling onSearchModeChanged.
     */
    public void changeBook(IBook book) {
        RxUtils.dispose(loadSubscription);
        loadSubscription = null;
        bookState = BOOK_STATE_NONE;
        searchMode = 0;
        Logging.d("HMBookReadModel", "changeBook: set mBookState: BOOK_STATE_NONE");
        this.book = book;
        if (grepPresenter != null) {
            if (!isPresenterStale(grepPresenter)) {
                grepPresenter.detachView();
                grepPresenter.cancelPending();
                grepPresenter = null;
            }
        }
        prepare();
    }

    /**
     * Unlike changeBook, this always drops the presenter. The RELEASED state makes later
     * openFullTextSearch calls only log.
     */
    public void release() {
        RxUtils.dispose(loadSubscription);
        loadSubscription = null;
        bookState = BOOK_STATE_RELEASED;
        if (grepPresenter != null) {
            grepPresenter.detachView();
            grepPresenter.cancelPending();
            grepPresenter = null;
        }
    }

    public boolean isTtsActive() {
        return false;
    }

    public int getBookState() {
        return bookState;
    }

    public IBook getBook() {
        return book;
    }

    public void setViewCallback(BookViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void setPageListener(PageTapListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Does nothing unless parent is attached to an activity. When the menu dialog reports its
     * OnBookRemovedListener event, full-text search opens.
     */
    public final void showSearchDialog(Fragment parent) {
        if (parent != null && parent.getActivity() != null) {
            ReadMenuDialog.newInstance(book, this)
                    .setDismissListener(new ReadMenuDialog.OnBookRemovedListener() {
                        @Override
                        public void onBookRemoved() {
                            openFullTextSearch();
                        }
                    })
                    .show(parent.getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * The default emits a single false and completes.
     */
    public Observable<Boolean> observeAvailability() {
        return Observable.just(false);
    }

    public BookViewController getReadView() {
        return readView;
    }

    /**
     * Fetches bookmarks synchronously on the calling thread, passing the index as the chapter
     * argument of getChapterBookmarks. It then posts the cache update and onBookmarksLoaded to the
     * UI thread. A null result leaves any cached entry for the index unchanged. Any throwable is
     * logged and handed to ExceptionHandler.
     */
    protected void loadBookmarks(final int pageIndex) {
        try {
            Logging.d("BookMarkMM", "loadBookmarks: " + pageIndex);
            final List<Bookmark> bookmarks = ReadingCacheFactory
                    .createBookmarkSource(book).getChapterBookmarks(book.getBookId(), pageIndex);
            if (bookmarks != null) {
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        bookmarksByPage.put(pageIndex, bookmarks);
                        onBookmarksLoaded(pageIndex);
                    }
                });
            } else {
                Logging.d("BookMarkMM", "loadBookmarks: no bookmarks");
            }
        } catch (Throwable throwable) {
            Logging.d("BookMarkMM", "loadBookmarks failed");
            ExceptionHandler.handle(throwable);
        }
    }

    protected void onBookmarksLoaded(int pageIndex) {

    }

    /**
     * The range is half-open. For start 100 and end 200, an offset of 199 matches and 200 does
     * not. An index with no cached list gives false.
     */
    public boolean hasBookmarkInRange(int pageIndex, int start, int end) {
        List<Bookmark> bookmarks = bookmarksByPage.get(pageIndex);
        if (!ListUtils.isEmpty(bookmarks)) {
            for (Bookmark bookmark : bookmarks) {
                int offset = bookmark.getOffset();
                if (offset >= start && offset < end) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the list for an index on first use. A null bookmark is ignored and any throwable is
     * swallowed.
     */
    protected void addBookmark(Bookmark bookmark, int pageIndex) {
        try {
            if (bookmark != null) {
                List<Bookmark> bookmarksInPage = bookmarksByPage.get(pageIndex);
                if (bookmarksInPage == null) {
                    bookmarksInPage = new LinkedList<>();
                    bookmarksByPage.put(pageIndex, bookmarksInPage);
                }
                bookmarksInPage.add(bookmark);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the same half-open [start, end) test as hasBookmarkInRange and skips null entries.
     * Returns true only if at least one bookmark was removed.
     */
    protected boolean removeBookmarksInRange(int pageIndex, final int start, final int end) {
        List<Bookmark> bookmarks = bookmarksByPage.get(pageIndex);
        if (ListUtils.isEmpty(bookmarks)) return false;

        // Matches are collected first and removed afterwards, so the cached list is never modified
        // while it is being iterated.
        List<Bookmark> bookmarksToRemove = ListUtils.filter(bookmarks, new ListUtils.Check<Bookmark>() {
            @Override
            public boolean check(Bookmark o, int index) {
                if (o != null) {
                    int offset = o.getOffset();
                    return offset >= start && offset < end;
                }
                return false;
            }
        });
        if (ListUtils.isEmpty(bookmarksToRemove)) return false;

        for (Bookmark bookmark : bookmarksToRemove) {
            bookmarks.remove(bookmark);
        }
        return true;
    }


    protected void removeBookmarks(int pageIndex) {
        bookmarksByPage.remove(pageIndex);
    }

    protected void clearAllBookmarks() {
        bookmarksByPage.clear();
    }

    @Override
    public boolean canPlay() {
        // A null book counts as playable.
        return book == null || book.canPlay();
    }

    /**
     * Only PREPARE and READY act. NONE, LOADING, ERROR and RELEASED reach the final branch and
     * only log.
     */
    public final void openFullTextSearch() {
        int bookState = getBookState();
        if (bookState == BOOK_STATE_PREPARE) {
            Logging.d("HMBookReadModel", "书籍尚未初始化完成，不能进行全文检索");
            HMToast.show(fragment.getContext(), "正在加载正文，请稍后");
        } else if (bookState == BOOK_STATE_READY) {
            int playState = PlayerService.getPlayStateStatic();
            // search is not allowed while the book is being played
            if (NumberUtils.isIn(playState, 3, 4)) {
                Logging.d("HMBookReadModel", "书籍正在播放，不能进行全文检索");
                HMToast.show(fragment.getContext(), "听书状态暂不支持全文搜索");
                // Returning here leaves any existing presenter untouched.
                return;
            }
            // An existing presenter is reused only when isPresenterStale returns true; otherwise
            // it is cancelled, detached and recreated.
            if (grepPresenter != null) {
                if (!isPresenterStale(grepPresenter)) {
                    grepPresenter.cancelPending();
                    grepPresenter.detachView();
                    grepPresenter = null;
                }
            }
            if (grepPresenter == null) {
                grepPresenter = createGrepPresenter();
                if (grepPresenter == null) {
                    Logging.d("HMBookReadModel", "onCreateTextGrepPresenter return null");
                    return;
                }
            }
            // The search starts from the rendered page's start position when the renderer
            // implements PageInfoProvider, otherwise from 0.
            int offset = 0;
            PageDrawer renderer = getRenderer();
            if (renderer != null) {
                if (renderer instanceof PageInfoProvider) {
                    offset = ((PageInfoProvider) renderer).getStartPosition();
                }
            }
            // searchMode becomes 1 before the dialog shows. Cancelling leads to onSearchClosed
            // (back to 0), and choosing a result leads to jumpToSearchResult (2).
            searchMode = 1;
            TextGrepDialog textGrepDialog = new TextGrepDialog(fragment, getCurrentPageIndex(), offset, grepPresenter);
            textGrepDialog.setListener(new TextGrepDialog.TextGrepListener() {
                @Override
                public void onCancelled() {
                    onSearchClosed();
                }

                @Override
                public void onResultSelected(IntTriple textMatch) {
                    jumpToSearchResult(textMatch);
                }
            });
            textGrepDialog.show();
        } else {
            Logging.d("HMBookReadModel", "bookState: " + bookState);
        }
    }

    /**
     * Returns presenter.isSameBook(book). Callers tear the presenter down only when this returns
     * false.
     */
    protected boolean isPresenterStale(TextGrepPresenter presenter) {
        return presenter.isSameBook(this.book);
    }

    /**
     * Ignored unless fragment, presenter and result are all present. Mode 2 is set before
     * reloadWithDirection, so the redraw gets ranges from getSearchResults. The triple's first two
     * fields go to jumpToPosition in the places where jumpToRange passes the page index and
     * range.start.
     */
    protected void jumpToSearchResult(IntTriple result) {
        if (fragment == null || grepPresenter == null || result == null) {
            return;
        }
        searchMode = 2;
        getReadView().reloadWithDirection();
        fragment.setSearchResultMode(true);
        fragment.jumpToPosition(result.mFirst, result.mSecond);
        onSearchModeChanged(searchMode);
    }

    /**
     * Follows the same sequence as jumpToSearchResult, jumping to range.start on pageIndex.
     */
    public void jumpToRange(int pageIndex, Range range) {
        if (fragment == null || grepPresenter == null || range == null) {
            return;
        }
        int currentPageIndex = getCurrentPageIndex();
        int totalPages = getPageCount();
        searchMode = 2;
        getReadView().reloadWithDirection();
        fragment.setSearchResultMode(true);
        if (range != null) {
            fragment.jumpToPosition(pageIndex, range.start);
        }
        onSearchModeChanged(searchMode);
    }


    /**
     * Does nothing without a fragment. Otherwise mode 0 is set before the redraw, so
     * getSearchResults returns null for it.
     */
    public void onSearchClosed() {
        if (fragment != null) {
            searchMode = 0;
            getReadView().reloadWithDirection();
            fragment.setSearchResultMode(false);
            onSearchModeChanged(searchMode);
        }
    }

    /**
     * Searches forward from one before the page's end position, made absolute with pageOffsetFor
     * when this is a BookViewBase. With a page offset of 5000 and an end position of 1200,
     * moveToNextMatch starts at 6199. Nothing happens without a presenter or a PageInfoProvider
     * renderer.
     */
    public void selectToPageEnd() {
        if (grepPresenter != null) {
            PageDrawer renderer = getRenderer();
            if (renderer != null) {
                if (renderer instanceof PageInfoProvider) {
                    int endPosition = ((PageInfoProvider) renderer).getEndPosition() - 1;
                    int currentPageIndex = getCurrentPageIndex();
                    int chapterOffset = 0;
                    if (this instanceof BookViewBase) {
                        chapterOffset = ((BookViewBase) this).pageOffsetFor(currentPageIndex);
                    }
                    int selectStartOffset = chapterOffset + endPosition;
                    grepPresenter.moveToNextMatch(currentPageIndex, selectStartOffset);
                }
            }
        }
    }

    /**
     * Mirror of selectToPageEnd. With a page offset of 5000 and a start position of 800,
     * moveToPreviousMatch searches back from 5800.
     */
    public void selectFromPageStart() {
        if (grepPresenter != null) {
            PageDrawer renderer = getRenderer();
            if (renderer != null) {
                if (renderer instanceof PageInfoProvider) {
                    int startPosition = ((PageInfoProvider) renderer).getStartPosition();
                    int currentPageIndex = getCurrentPageIndex();
                    int chapterOffset = 0;
                    if (this instanceof BookViewBase) {
                        chapterOffset = ((BookViewBase) this).pageOffsetFor(currentPageIndex);
                    }
                    int selectEndOffset = chapterOffset + startPosition;
                    grepPresenter.moveToPreviousMatch(getCurrentPageIndex(), selectEndOffset);
                }
            }
        }
    }

    protected void onSearchModeChanged(int mode) {

    }

    // 0: no search, 1: search dialog shown, 2: showing a selected search result
    private int searchMode = 0;

    public int getSearchMode() {
        return searchMode;
    }

    /**
     * Returns the presenter's ranges for the page only in mode 2 with a presenter present, and
     * null otherwise.
     */
    public ArrayList<Range> getSearchResults(int pageIndex) {
        if (grepPresenter != null) {
            if (searchMode == 2) {
                return grepPresenter.getMatchRanges(pageIndex);
            }
        }
        return null;
    }
}
