/*
 * Keeps the reading position as a catalog position plus a page within that chapter, and serves
 * page renderers to the book view. The constructor picks the repository, the url and the start
 * chapter. loadBookObservable loads the catalog or the web chapter set, and onPrepareResult takes
 * the view size and loads the start chapter. loadChapter fetches and cuts chapters off the main
 * thread into a position-keyed cache. onChapterShown runs whenever the position changes: it saves
 * progress, updates the fragment, asks to buy and prefetches neighbours. The view asks
 * getFlipType* first and calls flippedTo* after a flip; both, with the renderer getters, read and
 * move chapterPos and pagePos.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.util.Size;
import android.util.SparseArray;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog.model.data.BookmarkRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepositoryFactory;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.WebBookRepository;
import com.alnedex.hmreader.app.biz.book.domain.ChapterBase;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.domain.WebChapterSet;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CatalogLoader;
import com.alnedex.hmreader.app.biz.book.reading.presenter.TextGrepPresenter;
import com.alnedex.hmreader.app.biz.book.reading.presenter.WebTextGrepPresenter;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.BookViewController;
import com.alnedex.hmreader.app.biz.config.ReadListenRecord;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookViewBase;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.ReadingPage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageDrawer;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallbackDelegate;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Reading model of the text books (online text, local TXT, a web chapter set): the catalog and
 * each chapter come from the book's CatalogRepository, chapters are cut into pages for the view
 * size and drawn with HMRenderer, page by page and across chapters. A web book without a chapter
 * set reads the chapter page at its url (or the one its progress keeps) through WebBookRepository,
 * and turning past its first or last page reads the chapter at its previous or next link.
 */
public class TextReadModel extends BookViewBase implements ReadingPage {

    /**
     * Null when a chapter set was passed in, which also means loadChapter never uses it.
     */
    private final CatalogRepository repository;
    private ICatalog catalog;
    /**
     * Loaded chapters by catalog position; loading marks positions whose fetch is in flight, so a
     * chapter is not requested twice at once.
     */
    private final SparseArray<ChapterBase> chapters = new SparseArray<>();
    private final SparseArray<Boolean> loading = new SparseArray<>();
    /**
     * When non-null, this set is the only chapter, at position 0, and most methods branch on it
     * first.
     */
    private WebChapterSet webChapter;
    private final String webUrl;
    /**
     * Position in the catalog list (0-based) and page within that chapter.
     */
    private int chapterPos;
    /**
     * pagePos is only meaningful once the chapter at chapterPos is loaded and cut; until then
     * startOffset holds the character offset to open at.
     */
    private int pagePos;
    private int startOffset;
    /**
     * Zero until the view size is known; cut does nothing while either side is zero.
     */
    private int width;
    private int height;
    /**
     * Listener from the last getCurrPageNode call, handed to every renderer built afterwards.
     */
    private PageRenderer.IOnPageDataChangedListener dataListener;

    public TextReadModel(BookReadFragment fragment, IBook book, BookViewController view, int chapterIndex, int offset, WebChapterSet webChapter, String url) {
        super(fragment, book, view);
        this.webChapter = webChapter;
        this.repository = webChapter == null ? CatalogRepositoryFactory.create(book) : null;
        IBookProgress progress = book.getProgress();
        // A passed url wins; otherwise the progress url is used, and it stays null when neither
        // exists.
        this.webUrl = url == null && progress != null ? progress.getUrl() : url;
        if (chapterIndex < 0 && progress != null) {
            chapterIndex = progress.getLastReadChapterIndex();
            offset = progress.getLastReadChapterOffset();
        }
        // Until loadBookObservable maps it with positionOf, chapterPos holds a chapter number, not
        // a position.
        this.chapterPos = chapterIndex;
        this.startOffset = offset;
    }

    @Override
    protected Observable<Boolean> loadBookObservable() {
        if (webChapter != null) {
            chapterPos = 0;
            return Observable.just(true);
        }
        if (book instanceof WebBook) {
            return new WebBookRepository().loadWebChapter((WebBook) book, webUrl).map(new Function<DTO<IChapter>, Boolean>() {
                @Override
                public Boolean apply(DTO<IChapter> dto) throws Exception {
                    // Any result that is not a chapter set, including a failed one, reports the
                    // book as not loaded.
                    if (!(dto.data instanceof WebChapterSet)) {
                        return false;
                    }
                    webChapter = (WebChapterSet) dto.data;
                    chapterPos = 0;
                    return true;
                }
            });
        }
        return ((Observable<DTO<ICatalog>>) repository.getCatalog(book)).map(new Function<DTO<ICatalog>, Boolean>() {
            @Override
            public Boolean apply(DTO<ICatalog> dto) throws Exception {
                // A failed, null or empty catalog reports failure, so positionOf never runs on an
                // empty catalog.
                if (!dto.success() || dto.data == null || dto.data.size() <= 0) {
                    return false;
                }
                catalog = dto.data;
                chapterPos = positionOf(chapterPos);
                return true;
            }
        });
    }

    /**
     * Chapter indexes in progress and intents are the catalog items' numbers; unknown ones fall
     * back to the first chapter.
     */
    private int positionOf(int chapterIndex) {
        // A negative number gives position 0. A number no item carries gives min(number, size -
        // 1): 15 in a 10-item catalog gives 9, 4 gives 4. Items whose number does not parse count
        // as -1.
        if (chapterIndex < 0) {
            return 0;
        }
        for (int i = 0; i < catalog.size(); i++) {
            if (NumberUtils.parseInt(catalog.get(i).getChapterIndex(), -1) == chapterIndex) {
                return i;
            }
        }
        return Math.min(chapterIndex, catalog.size() - 1);
    }

    @Override
    protected void onPrepareResult(boolean results) {
        if (results) {
            // The view tells its size to a ready model only, and it was laid out before the book was.
            if (width <= 0 || height <= 0) {
                width = readView.getContentCanvasWidth();
                height = readView.getContentCanvasHeight();
            }
            // Loaded with current = true, so the page is resolved from startOffset once the
            // chapter arrives.
            loadChapter(chapterPos, true);
        }
    }

    public ICatalog getCatalog() {
        return catalog;
    }

    private ChapterBase chapterAt(int pos) {
        // A chapter set answers only at position 0; otherwise the result is the cached chapter, or
        // null while it is not loaded.
        if (webChapter != null) {
            return pos == 0 ? webChapter : null;
        }
        return chapters.get(pos);
    }

    private int chapterCount() {
        return webChapter != null ? 1 : (catalog == null ? 0 : catalog.size());
    }

    /**
     * current = true means the chapter opens at startOffset; false is a prefetch or a fill-in that
     * keeps pagePos.
     */
    private void loadChapter(final int pos, final boolean current) {
        if (webChapter != null) {
            // The set is the only chapter: it is cut when it is shown, not again for a neighbour.
            if (current) {
                cut(webChapter);
                pagePos = pageOfOffset(webChapter, startOffset);
                onChapterShown();
                readView.reloadCurrentPageAsync();
            }
            return;
        }
        // Out-of-range, already cached and in-flight positions are skipped, which makes
        // prefetching positions -1 or count harmless.
        if (pos < 0 || pos >= chapterCount() || chapters.get(pos) != null || loading.get(pos) != null) {
            return;
        }
        // Marked before subscribing, so a call made while the fetch runs is skipped by the guard
        // above.
        loading.put(pos, true);
        final ICatalogItem item = catalog.get(pos);
        ((Observable<DTO<IChapter>>) repository.getChapter(book, item)).map(new Function<DTO<IChapter>, DTO<IChapter>>() {
            @Override
            public DTO<IChapter> apply(DTO<IChapter> dto) throws Exception {
                // With subscribeOn(io), page cutting and bookmark loading run off the main thread;
                // bookmarks use the item's number, falling back to pos + 1.
                if (dto.success() && dto.data instanceof ChapterBase) {
                    cut((ChapterBase) dto.data);
                    loadBookmarks(NumberUtils.parseInt(item.getChapterIndex(), pos + 1));
                }
                return dto;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<IChapter>>() {
            @Override
            public void accept(DTO<IChapter> dto) throws Exception {
                // Cleared on success and on error, so a failed chapter can be requested again by a
                // later flip or render.
                loading.remove(pos);
                if (dto.success() && dto.data instanceof ChapterBase) {
                    chapters.put(pos, (ChapterBase) dto.data);
                    // A chapter that arrives for another position is only cached; page and
                    // progress change only for the chapter on screen.
                    if (pos == chapterPos) {
                        if (current) {
                            pagePos = pageOfOffset((ChapterBase) dto.data, startOffset);
                        }
                        onChapterShown();
                    }
                    // Redrawn even for a neighbour, so a placeholder page drawn while it loaded is
                    // replaced.
                    readView.reloadCurrentPageAsync();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loading.remove(pos);
            }
        });
    }

    private String webLink(boolean next) {
        WebChapterInfo info = webChapter.getChapterInfo();
        // Null when the set has no chapter info; callers treat a blank link as no neighbour.
        return info == null ? null : next ? info.getNextChapterUrl() : info.getPreChapterUrl();
    }

    /**
     * Loads the web chapter at the next (previous) link, as WebBookPlayItem goes on by the next
     * link, and shows it from the given offset; a blank link loads nothing.
     */
    private void turnWebChapter(boolean next, final int offset) {
        // The new set replaces the old one only when a chapter set comes back; any other result or
        // error leaves the page as it is.
        new WebBookRepository().loadWebChapter((WebBook) book, webLink(next)).subscribe(new Consumer<DTO<IChapter>>() {
            @Override
            public void accept(DTO<IChapter> dto) throws Exception {
                if (dto.data instanceof WebChapterSet) {
                    webChapter = (WebChapterSet) dto.data;
                    startOffset = offset;
                    loadChapter(0, true);
                }
            }
        }, RxUtils.doNothong());
    }

    private void cut(ChapterBase chapter) {
        if (width > 0 && height > 0) {
            // Skipped until the size is known; onPrepareResult, onSizeChanged and relayout cut
            // again once it is.
            chapter.breakStreamPages(width, height);
        }
    }

    private static int pageOfOffset(ChapterBase chapter, int offset) {
        int page = chapter.offset2TextPageIndex(offset);
        // A negative page index from the chapter is lifted to page 0.
        return page < 0 ? 0 : page;
    }

    private void onChapterShown() {
        ChapterBase chapter = chapterAt(chapterPos);
        if (chapter == null) {
            return;
        }
        int chapterIndex = getChapterIndex();
        // Progress stores the catalog item's number, not the position, together with the first
        // offset of the page on screen.
        BookProgress progress = new BookProgress(book.getBookId(), chapterIndex, getCurrentOffset(),
                Book.BOOK_READ_TYPE_READ, System.currentTimeMillis());
        if (webChapter != null && webChapter.getChapterInfo() != null) {
            progress.setUrl(webChapter.getChapterInfo().getUrl());
        }
        book.setProgress(progress);
        // Progress is saved on every page turn, not only on chapter changes.
        ReadListenRecord.getInstance().updateAndRecordBook(book);
        if (fragment != null) {
            fragment.onPageShown(chapterPos, chapterCount(), chapter.getChapterInfo() == null ? "" : chapter.getChapterInfo().getName());
            fragment.onBookmarkChanged(isPageBookmarked());
        }
        askToBuy();
        // Neighbours are fetched ahead so that flipping on needs no wait.
        loadChapter(chapterPos + 1, false);
        loadChapter(chapterPos - 1, false);
    }

    /**
     * A charged chapter on screen that is not bought asks to be bought, as listening does; it stays
     * on its pay page until a purchase goes through, and is then fetched again with its text.
     */
    private void askToBuy() {
        // Captured so the purchase callback refetches the chapter that asked, even if the reader
        // has moved on meanwhile.
        final int pos = chapterPos;
        ChapterBase chapter = chapterAt(pos);
        if (viewCallback == null || !TextChapter.isPayChapter(book, chapter)) {
            return;
        }
        viewCallback.onChargeRequired(this, chapter, null, 0, new ChapterOrderCallbackDelegate(null) {
            @Override
            public void onSuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
                // Dropping the cached pay page lets loadChapter's guard fetch it again; it opens
                // at startOffset only if still on screen.
                chapters.remove(pos);
                loadChapter(pos, pos == chapterPos);
            }
        });
    }

    /**
     * The pay page's button.
     */
    @Override
    public void onSingleTap(PageRenderer renderer) {
        askToBuy();
    }

    /**
     * Adds a bookmark at the page on screen, or deletes the ones that page holds; true when one
     * was added.
     */
    public boolean toggleBookmark() {
        ChapterBase chapter = chapterAt(chapterPos);
        if (chapter == null) {
            return false;
        }
        int index = getChapterIndex();
        // A page spans from its own start offset up to the next page's start, or to
        // Integer.MAX_VALUE on the last page.
        int start = ChapterBase.getTextPageOffset(chapter, pagePos);
        int end = pageEnd(chapter);
        if (hasBookmarkInRange(index, start, end)) {
            // Removed from memory at once and from the repository asynchronously; the repository
            // result is ignored.
            removeBookmarksInRange(index, start, end);
            BookmarkRepository.getInstance().deleteBookmarks(book.getBookId(), index, start, end)
                    .subscribe(RxUtils.<List<Bookmark>>doNothong(), RxUtils.doNothong());
            return false;
        }
        Bookmark bookmark = new Bookmark(null, book.getBookId(), index, chapter.getChapterInfo().getName(), start,
                chapter.getContent() == null ? 0 : chapter.getContent().length(), "", System.currentTimeMillis());
        addBookmark(bookmark, index);
        BookmarkRepository.getInstance().saveBookmark(bookmark).subscribe(RxUtils.<RxVoid>doNothong(), RxUtils.doNothong());
        return true;
    }

    public boolean isPageBookmarked() {
        ChapterBase chapter = chapterAt(chapterPos);
        // False while the chapter is not loaded.
        return chapter != null && hasBookmarkInRange(getChapterIndex(), ChapterBase.getTextPageOffset(chapter, pagePos), pageEnd(chapter));
    }

    @Override
    public Observable<Boolean> observeAvailability() {
        return Observable.just(isPageBookmarked());
    }

    /**
     * Full-text search goes through the chapters of the catalog by their numbers, or through the
     * web chapter on screen.
     */
    @Override
    protected TextGrepPresenter createGrepPresenter() {
        // Built from the catalog and the current chapter number, or from the set's chapter info
        // for a web chapter set.
        return webChapter != null ? new WebTextGrepPresenter(book, webChapter.getChapterInfo()) : new CatalogLoader(book, catalog, getChapterIndex());
    }

    private int pageEnd(ChapterBase chapter) {
        // For a 3-page chapter, page 0 ends at page 1's start offset, and page 2 ends at
        // Integer.MAX_VALUE.
        return pagePos + 1 < chapter.getTextPagesCount() ? ChapterBase.getTextPageOffset(chapter, pagePos + 1) : Integer.MAX_VALUE;
    }

    @Override
    protected void onBookmarksLoaded(int chapterIndex) {
        // Bookmarks loaded for a prefetched neighbour do not touch the bookmark state shown for
        // the current page.
        if (fragment != null && chapterIndex == getChapterIndex()) {
            fragment.onBookmarkChanged(isPageBookmarked());
        }
    }

    public Size getPageLayout() {
        return new Size(width, height);
    }

    public List<Range> rangesAt(int chapterIndex) {
        return getSearchResults(chapterIndex);
    }

    @Override
    public boolean isDataReady() {
        return chapterAt(chapterPos) != null;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh, int duration) {
        // A repeated size is ignored, so chapters are not cut again for nothing; relayout zeroes
        // the size to get past this check.
        if (w == width && h == height) {
            return;
        }
        ChapterBase current = chapterAt(chapterPos);
        // The first character of the current page is kept, or startOffset if that chapter is not
        // cut yet, so the same text stays on screen after recutting.
        int offset = current == null || current.getTextPagesCount() == 0 ? startOffset : ChapterBase.getTextPageOffset(current, pagePos);
        width = w;
        height = h;
        // Every cached chapter is cut for the new size; positions not loaded are skipped and are
        // cut when they arrive.
        for (int i = 0; i < chapterCount(); i++) {
            ChapterBase chapter = chapterAt(i);
            if (chapter != null) {
                cut(chapter);
            }
        }
        if (current != null) {
            pagePos = pageOfOffset(current, offset);
        } else if (webChapter != null) {
            loadChapter(0, true);
        }
    }

    private PageRenderer renderer(int pos, int page) {
        ChapterBase chapter = chapterAt(pos);
        // A missing chapter starts its fetch and shows an empty text page; loadChapter later calls
        // reloadCurrentPageAsync to replace it.
        if (chapter == null) {
            loadChapter(pos, false);
            return HMRenderer.createTextRenderer(this, "", dataListener);
        }
        // An unbought charged chapter is drawn as a buy page, whose tap reaches onSingleTap.
        if (TextChapter.isPayChapter(book, chapter)) {
            return HMRenderer.createBuyChapterRenderer(this, chapter, dataListener);
        }
        return HMRenderer.createChapterRenderer(this, chapter, page, dataListener);
    }

    @Override
    public PageRenderer getCurrPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        // Must run before the other page getters, which pass this listener on.
        dataListener = listener;
        return renderer(chapterPos, pagePos);
    }

    @Override
    public int getFlipTypeToNextPage(int currIndex) {
        ChapterBase chapter = chapterAt(chapterPos);
        if (chapter == null) {
            return FLIP_TYPE_NO;
        }
        // Next page in the same chapter flips at once. At a chapter's end, a web set needs its
        // next link, the last catalog chapter stops, and a next chapter that is not loaded starts
        // its fetch and answers NEED_DATA.
        if (pagePos + 1 < chapter.getTextPagesCount()) {
            return FLIP_TYPE_YES;
        }
        if (webChapter != null) {
            return StringUtils.isBlank(webLink(true)) ? FLIP_TYPE_NO : FLIP_TYPE_NEED_DATA;
        }
        if (chapterPos + 1 >= chapterCount()) {
            return FLIP_TYPE_NO;
        }
        if (chapterAt(chapterPos + 1) == null) {
            loadChapter(chapterPos + 1, false);
            return FLIP_TYPE_NEED_DATA;
        }
        return FLIP_TYPE_YES;
    }

    @Override
    public void flippedToNextPage(boolean burn, int duration) {
        ChapterBase chapter = chapterAt(chapterPos);
        // Within a chapter only pagePos moves. At the last catalog chapter nothing moves, but
        // onChapterShown still runs and saves the same position.
        if (chapter != null && pagePos + 1 < chapter.getTextPagesCount()) {
            pagePos++;
        } else if (webChapter != null) {
            // The next set loads asynchronously and onChapterShown below first runs for the old
            // set; loadChapter shows the new one at offset 0 when it arrives.
            turnWebChapter(true, 0);
        } else if (chapterPos + 1 < chapterCount()) {
            chapterPos++;
            pagePos = 0;
        }
        onChapterShown();
    }

    @Override
    public PageRenderer getNextPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        ChapterBase chapter = chapterAt(chapterPos);
        if (chapter != null && pagePos + 1 < chapter.getTextPagesCount()) {
            return renderer(chapterPos, pagePos + 1);
        }
        // Past the last chapter, chapterAt returns null and renderer returns an empty page, since
        // loadChapter ignores the out-of-range position.
        return renderer(chapterPos + 1, 0);
    }

    @Override
    public int getFlipTypeToPrevPage(int currIndex) {
        if (chapterAt(chapterPos) == null) {
            return FLIP_TYPE_NO;
        }
        if (pagePos > 0) {
            return FLIP_TYPE_YES;
        }
        if (webChapter != null) {
            return StringUtils.isBlank(webLink(false)) ? FLIP_TYPE_NO : FLIP_TYPE_NEED_DATA;
        }
        if (chapterPos <= 0) {
            return FLIP_TYPE_NO;
        }
        if (chapterAt(chapterPos - 1) == null) {
            loadChapter(chapterPos - 1, false);
            return FLIP_TYPE_NEED_DATA;
        }
        return FLIP_TYPE_YES;
    }

    @Override
    public void flippedToPrevPage(boolean burn, int duration) {
        if (pagePos > 0) {
            pagePos--;
        } else if (webChapter != null) {
            // The previous set is opened at offset Integer.MAX_VALUE and paged from it through
            // pageOfOffset.
            turnWebChapter(false, Integer.MAX_VALUE);
        } else if (chapterPos > 0) {
            chapterPos--;
            ChapterBase chapter = chapterAt(chapterPos);
            // Lands on the previous chapter's last page, or page 0 if it is not cached.
            pagePos = chapter == null ? 0 : Math.max(0, chapter.getTextPagesCount() - 1);
        }
        onChapterShown();
    }

    @Override
    public PageRenderer getPrevPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        if (pagePos > 0) {
            return renderer(chapterPos, pagePos - 1);
        }
        ChapterBase prev = chapterAt(chapterPos - 1);
        // At position 0, chapterAt(-1) is null and an empty page is returned.
        return renderer(chapterPos - 1, prev == null ? 0 : Math.max(0, prev.getTextPagesCount() - 1));
    }

    /**
     * Moves to a catalog position and an offset within that chapter.
     */
    @Override
    public void jumpTo(int pos, int offset) {
        // Out-of-range positions are ignored, which includes every position before the catalog or
        // set is loaded.
        if (pos < 0 || pos >= chapterCount()) {
            return;
        }
        chapterPos = pos;
        startOffset = offset;
        ChapterBase chapter = chapterAt(pos);
        // An unloaded chapter shows page 0 until loadChapter(pos, true) resolves the page from
        // startOffset.
        if (chapter == null) {
            pagePos = 0;
            loadChapter(pos, true);
        } else {
            pagePos = pageOfOffset(chapter, offset);
            onChapterShown();
        }
        readView.reloadCurrentPage();
    }

    @Override
    public void jumpToChapterIndex(int chapterIndex, int offset) {
        // Ignored until the catalog or web set is there; a web set always jumps to position 0.
        if (catalog != null || webChapter != null) {
            jumpTo(catalog == null ? 0 : positionOf(chapterIndex), offset);
        }
    }

    /**
     * Cut pages depend on font and size: after a settings change every loaded chapter is cut again
     * and the current page keeps its first character.
     */
    @Override
    public void relayout() {
        ChapterBase current = chapterAt(chapterPos);
        int offset = current == null || current.getTextPagesCount() == 0 ? startOffset : ChapterBase.getTextPageOffset(current, pagePos);
        int w = width;
        int h = height;
        // Zeroing the size makes onSizeChanged recut every cached chapter at the same width and
        // height.
        width = 0;
        height = 0;
        onSizeChanged(w, h, w, h, 0);
        // The page is found again from the kept offset, because recutting can change the page
        // count.
        if (current != null) {
            pagePos = pageOfOffset(current, offset);
        }
        readView.reloadCurrentPage();
    }

    /**
     * The catalog item's own number of the chapter on screen, as progress and bookmarks keep it.
     */
    @Override
    public int getChapterIndex() {
        // For example, an item numbered "12" at position 3 gives 12, and an unparsable number
        // there gives 4; a web set or a missing catalog gives 0.
        return webChapter != null || catalog == null ? 0 : NumberUtils.parseInt(catalog.get(chapterPos).getChapterIndex(), chapterPos + 1);
    }

    @Override
    public int getChapterPosition() {
        return chapterPos;
    }

    @Override
    public int getCurrentOffset() {
        ChapterBase chapter = chapterAt(chapterPos);
        // Before the chapter is cut this is startOffset, so progress keeps the requested position
        // while loading.
        return chapter == null || chapter.getTextPagesCount() == 0 ? startOffset : ChapterBase.getTextPageOffset(chapter, pagePos);
    }

    @Override
    public int pageOffsetFor(int type) {
        return 0;
    }

    /**
     * The chapter that full-text search starts from and marks, by its number.
     */
    @Override
    public int getCurrentPageIndex() {
        return getChapterIndex();
    }

    @Override
    public ChapterBase getChapter() {
        return chapterAt(chapterPos);
    }

    @Override
    public IChapter getCurrentChapter() {
        return chapterAt(chapterPos);
    }

    @Override
    public PageDrawer getRenderer() {
        return null;
    }

    @Override
    public int getPageCount() {
        ChapterBase chapter = chapterAt(chapterPos);
        return chapter == null ? 0 : chapter.getTextPagesCount();
    }

    @Override
    public int getTotalChapters() {
        return chapterCount();
    }

    @Override
    public List<String> chapterNames() {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < chapterCount(); i++) {
            // A web set yields its own chapter name once; otherwise the catalog items' names come
            // in catalog order.
            names.add(webChapter != null ? webChapter.getChapterInfo().getName() : catalog.get(i).getName());
        }
        return names;
    }

}
