/*
 * Drives an EPUB reading view. It first makes sure the book's file is on the device, fetching an
 * online book's file before anything else, then opens and parses it. Each spine is then cut into
 * pages for the current content size on an io thread, and the view gets one renderer per page. The
 * shared state is the current spine and page, the cut pages of each spine, and the spines whose
 * cut is still running. Each spine that is shown saves the progress and starts cutting its two
 * neighbours. Flip queries answer NEED_DATA while the neighbouring spine is not cut yet.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import android.util.Size;
import android.util.SparseArray;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.epub.utils.DefaultImageDecoder;
import com.iflytek.epub.utils.StreamEPubPageCutter;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookType;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.BookViewController;
import com.alnedex.hmreader.app.biz.config.ReadListenRecord;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.BookPageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageDrawer;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.download.manager.EpubDownloadPresenter;
import com.alnedex.hmreader.common.cache.BookCache;
import com.alnedex.hmreader.common.storage.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Reading model of EPUB books (online, type 3, and local, type 4): each spine is cut into pages for
 * the view size and drawn by BookPageRenderer, page by page and across spines. A spine that the
 * downloaded file does not hold yet shows the purchase page. Chapter indexes in progress and intents
 * count from 1, as the EPUB catalog gives them (spine + 1).
 */
public class BookLoader extends BookViewBase {

    /**
     * Stays null until loadBookObservable opens the file, and the renderer shows the download page
     * for as long as it is null.
     */
    private StreamEPubBook epubBook;
    /**
     * Cut pages by 0-based spine index. All entries are cleared on every size change, and an empty
     * list marks a spine that was cut but gave no pages.
     */
    private final SparseArray<List<EPubPage>> spines = new SparseArray<>();
    /**
     * Spines whose cut is running, so that no spine is cut twice at once. An entry is removed on
     * both success and error.
     */
    private final SparseArray<Boolean> loading = new SparseArray<>();
    private int spine;
    private int page;
    /**
     * The offset in the spine to open at. It picks the page once the spine is cut, and until then
     * it is reported as the current offset.
     */
    private int startOffset;
    private int width;
    private int height;
    private float downloadPercent;
    private PageRenderer.IOnPageDataChangedListener dataListener;
    private EpubDownloadPresenter downloadPresenter;

    public BookLoader(BookReadFragment fragment, IBook book, BookViewController view, int chapterIndex, int offset) {
        super(fragment, book, view);
        IBookProgress progress = book.getProgress();
        // A negative index asks to resume from the saved progress, which also counts from 1. For
        // example, chapter 3 at offset 120 opens spine 2 on the page that holds offset 120.
        if (chapterIndex < 0 && progress != null) {
            chapterIndex = progress.getLastReadChapterIndex();
            offset = progress.getLastReadChapterOffset();
        }
        // Chapters 0 and 1 both open the first spine. The upper bound is clamped later in
        // loadBookObservable, once the spine count is known.
        this.spine = Math.max(0, chapterIndex - 1);
        this.startOffset = offset;
    }

    /**
     * A spine needs buying when the book is charged and the downloaded file does not hold it.
     */
    public static boolean needBuyChapter(IBook book, StreamEPubBook epubBook, int spineIndex, EpubChargeInfo chargeInfo) {
        // A null book, a free book, an unopened file, or a spine whose file exists never counts as
        // needing purchase.
        return book != null && !book.isFree() && epubBook != null && !epubBook.isSpineFileExists(spineIndex);
    }

    private File epubFile() {
        if (book instanceof LocalBook) {
            // A local book is read from its own path, and an online book from its download
            // location by book id.
            return new File(((LocalBook) book).getPath());
        }
        return FileManager.findEpubFile(book.getBookId());
    }

    /**
     * Opens an EPUB's file: a local one from the cache by its path, an online one as it is on the device.
     */
    public static StreamEPubBook openEpub(IBook book) {
        return book instanceof LocalBook ? BookCache.getBook(((LocalBook) book).getPath())
                : BookCache.openBook((Book) book, FileManager.findEpubFile(book.getBookId()).getAbsolutePath(), FileManager.getEpubFile(true, book.getBookId()).exists());
    }

    /**
     * An online EPUB can be read once its file is on the device; until then the file is fetched as
     * the whole-book download does it (EpubDownloadPresenter), and its download page shows the progress.
     */
    @Override
    protected void addPrepareCallback(final PrepareCallback callback) {
        // Set before the check, so a page drawn while the book prepares shows 100 for a file
        // already present and 0 while the file is fetched.
        downloadPercent = epubFile().exists() ? 100f : 0f;
        if (epubFile().exists()) {
            callback.onPrepared(true);
            return;
        }
        // The subclass's onProgress stores the percent and redraws the current page, so the
        // download page follows the fetch. Only the presenter is kept, so that release can detach
        // it.
        downloadPresenter = new EpubFetch((Book) book, callback) {
            @Override
            public void onProgress(EpubDownloadPresenter presenter, float progress) {
                downloadPercent = progress;
                readView.reloadCurrentPageAsync();
            }
        }.presenter;
    }

    /**
     * Fetches an online EPUB's file as the whole-book download does it (EpubDownloadPresenter), and
     * tells the callback once the file is there, or the fetch has failed.
     */
    public static class EpubFetch implements EpubDownloadPresenter.View2 {
        private final PrepareCallback callback;
        final EpubDownloadPresenter presenter;

        public EpubFetch(Book book, PrepareCallback callback) {
            this.callback = callback;
            // Creating a fetch starts the download at once, and the results come back through this
            // attached view.
            presenter = new EpubDownloadPresenter(book, 1);
            presenter.attachView(this);
            presenter.startDownload();
        }

        @Override
        public void onStart(EpubDownloadPresenter presenter) {
        }

        @Override
        public void onProgress(EpubDownloadPresenter presenter, float progress) {
        }

        @Override
        public void onFinished(EpubDownloadPresenter presenter, boolean allDownload) {
            // Any finish reports success, whether or not the whole book came down.
            callback.onPrepared(true);
        }

        @Override
        public void onError(EpubDownloadPresenter presenter) {
            callback.onPrepared(false);
        }
    }

    @Override
    public void release() {
        super.release();
        // Set only when an online book's file was missing at preparation. Detaching it stops
        // progress callbacks into a released model.
        if (downloadPresenter != null) {
            downloadPresenter.detachView();
        }
    }

    @Override
    protected Observable<Boolean> loadBookObservable() {
        return Observable.fromCallable(() -> {
            epubBook = openEpub(book);
            if (epubBook == null || !epubBook.prepareSync().success()) {
                return false;
            }
            epubBook.parseCatalogSync();
            // Clamps a saved spine that lies past the end. For example, spine 12 in a 10-spine
            // file opens spine 9. A file with no spines gives -1 here, and the load then reports
            // failure.
            spine = Math.min(spine, epubBook.getSpineCount() - 1);
            return epubBook.getSpineCount() > 0;
        });
    }

    @Override
    protected void onPrepareResult(boolean results) {
        if (results) {
            // The view tells its size to a ready model only, and it was laid out before the book was.
            if (width <= 0 || height <= 0) {
                width = readView.getContentCanvasWidth();
                height = readView.getContentCanvasHeight();
            }
            // current=true, so the page is chosen from startOffset once the cut finishes.
            loadSpine(spine, true);
        }
    }

    private StreamEPubPageCutter cutter() {
        // The font size and padding are read when a cut starts, so a settings change reaches the
        // pages only through a relayout.
        float textSize = ReadSettings.toScaledPixels(ReadSettings.getFontSize());
        StreamEPubPageCutter.PaintInfo paint = new StreamEPubPageCutter.PaintInfo(ReadSettings.createTextPaint(), textSize,
                readView.getContext().getResources().getDisplayMetrics());
        float lr = ReadSettings.getPageConfig().horizontalPadding;
        float tb = ReadSettings.getPageConfig().getVerticalPaddingFor(width, height);
        return new StreamEPubPageCutter(epubBook.getReader(), paint,
                new StreamEPubPageCutter.PageParams(width, height, 0, lr, tb), new DefaultImageDecoder(new HashMap<>(), null));
    }

    private void loadSpine(final int index, final boolean current) {
        // No cut happens before the file is open or the view is laid out, outside the spine range,
        // for a spine that is cut or being cut, or for a spine that needs buying, which shows one
        // purchase page instead.
        if (epubBook == null || width <= 0 || height <= 0 || index < 0 || index >= epubBook.getSpineCount()
                || spines.get(index) != null || loading.get(index) != null || needBuyChapter(book, epubBook, index, null)) {
            return;
        }
        loading.put(index, true);
        // Built on the calling thread, where it reads the view and the settings, then used on the
        // io thread.
        final StreamEPubPageCutter cutter = cutter();
        Observable.fromCallable(() -> epubBook.loadPages(index, cutter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<EPubPage>>() {
                    @Override
                    public void accept(List<EPubPage> pages) throws Exception {
                        loading.remove(index);
                        // A null result is stored as an empty list, so the spine counts as cut and
                        // is not cut again.
                        spines.put(index, pages == null ? new ArrayList<EPubPage>() : pages);
                        // Only the spine being shown reports progress and preloads its neighbours.
                        // The page is chosen here only for a cut that opens at startOffset,
                        // because a flip has already set it.
                        if (index == spine) {
                            if (current) {
                                page = pageOfOffset(spines.get(index), startOffset);
                            }
                            onSpineShown();
                        }
                        // Redraws after every finished cut, so a waiting empty page or a pending
                        // flip picks up the new pages.
                        readView.reloadCurrentPageAsync();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only the running mark is cleared on failure, so a later request cuts the
                        // spine again.
                        loading.remove(index);
                    }
                });
    }

    /**
     * Returns the last page that starts at or before the offset, scanning backwards. With starts
     * 0, 800 and 1600, offset 1000 gives page 1, and an offset before the first start gives page
     * 0.
     */
    private static int pageOfOffset(List<EPubPage> pages, int offset) {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).start() <= offset) {
                return i;
            }
        }
        return 0;
    }

    private int spineCount() {
        return epubBook == null ? 0 : epubBook.getSpineCount();
    }

    /**
     * A purchase spine counts as one page, a spine not cut yet as 0, and a spine cut with no pages
     * as 1.
     */
    private int pagesIn(int index) {
        if (needBuyChapter(book, epubBook, index, null)) {
            return 1;
        }
        List<EPubPage> pages = spines.get(index);
        return pages == null ? 0 : Math.max(1, pages.size());
    }

    private void onSpineShown() {
        // Saved with the 1-based chapter index and the start offset of the current page.
        book.setProgress(new BookProgress(book.getBookId(), getChapterIndex(), getCurrentOffset(), Book.BOOK_READ_TYPE_READ, System.currentTimeMillis()));
        ReadListenRecord.getInstance().updateAndRecordBook(book);
        if (fragment != null) {
            EPubCatalogItem item = epubBook.offset2CatalogItem(spine, getCurrentOffset());
            fragment.onPageShown(spine, spineCount(), item == null ? "" : item.text);
        }
        // loadSpine ignores a neighbour that is out of range, already cut or being cut.
        loadSpine(spine + 1, false);
        loadSpine(spine - 1, false);
    }

    private PageRenderer renderer(int index, int pageInSpine) {
        // The checks run in this order: error, no file, purchase, not cut, then the real page.
        if (getBookState() == BOOK_STATE_ERROR) {
            return BookPageRenderer.createLoadBookErrorPage(this, index);
        }
        if (epubBook == null) {
            return BookPageRenderer.createDownloadPage(this, index);
        }
        if (needBuyChapter(book, epubBook, index, null)) {
            return BookPageRenderer.createFlipPage(this, index);
        }
        List<EPubPage> pages = spines.get(index);
        if (pages == null || pages.isEmpty()) {
            loadSpine(index, false);
            return BookPageRenderer.createEmptyPage(this, index);
        }
        // The page index is clamped to the last page, as a spine can hold fewer pages after it is
        // cut again.
        BookPageRenderer renderer = BookPageRenderer.createPage(this, pages.get(Math.min(pageInSpine, pages.size() - 1)), index, spineCount());
        renderer.setOnPageDataChangedListener(dataListener);
        return renderer;
    }

    public float getDownloadPercent() {
        return downloadPercent;
    }

    /**
     * The sentence being read aloud is not drawn on EPUB pages; search results are.
     */
    public Range getRange(int index) {
        // Gives null for every index.
        return null;
    }

    @Override
    public Size getPageLayout() {
        return new Size(width, height);
    }

    @Override
    public List<Range> rangesAt(int chapterIndex) {
        return getSearchResults(chapterIndex);
    }

    /**
     * An online EPUB without its file draws its download or error page and takes taps.
     */
    @Override
    public boolean isDataReady() {
        // Before the file opens, only an online EPUB counts as ready, so its download or error
        // page is drawn and takes taps. After that, the book is ready once the current spine has a
        // page.
        return epubBook == null ? book.getType() == BookType.BOOK_TYPE_EPUB : pagesIn(spine) > 0;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh, int duration) {
        // The same size changes nothing. Otherwise the reading position is kept by offset and the
        // current spine is cut again.
        if (w == width && h == height) {
            return;
        }
        // Read before the clear, because getCurrentOffset uses the cut pages.
        startOffset = getCurrentOffset();
        width = w;
        height = h;
        spines.clear();
        page = 0;
        loadSpine(spine, true);
    }

    @Override
    public PageRenderer getCurrPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        // Kept so that every renderer made later, including the next and previous pages, reports
        // to this listener.
        dataListener = listener;
        return renderer(spine, page);
    }

    @Override
    public int getFlipTypeToNextPage(int currIndex) {
        if (!isDataReady()) {
            return FLIP_TYPE_NO;
        }
        if (page + 1 < pagesIn(spine)) {
            return FLIP_TYPE_YES;
        }
        if (spine + 1 >= spineCount()) {
            return FLIP_TYPE_NO;
        }
        // The next spine is not cut yet: its cut starts now, and the view waits for it.
        if (pagesIn(spine + 1) == 0) {
            loadSpine(spine + 1, false);
            return FLIP_TYPE_NEED_DATA;
        }
        return FLIP_TYPE_YES;
    }

    @Override
    public void flippedToNextPage(boolean burn, int duration) {
        // Runs after the view has moved. On the last page of the last spine the position stays
        // where it is, and the progress is saved again.
        if (page + 1 < pagesIn(spine)) {
            page++;
        } else if (spine + 1 < spineCount()) {
            spine++;
            page = 0;
        }
        onSpineShown();
    }

    @Override
    public PageRenderer getNextPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        // Moves to the first page of the next spine when the current spine has no later page.
        return page + 1 < pagesIn(spine) ? renderer(spine, page + 1) : renderer(spine + 1, 0);
    }

    @Override
    public int getFlipTypeToPrevPage(int currIndex) {
        if (!isDataReady()) {
            return FLIP_TYPE_NO;
        }
        if (page > 0) {
            return FLIP_TYPE_YES;
        }
        if (spine <= 0) {
            return FLIP_TYPE_NO;
        }
        if (pagesIn(spine - 1) == 0) {
            loadSpine(spine - 1, false);
            return FLIP_TYPE_NEED_DATA;
        }
        return FLIP_TYPE_YES;
    }

    @Override
    public void flippedToPrevPage(boolean burn, int duration) {
        if (page > 0) {
            page--;
        } else if (spine > 0) {
            spine--;
            // Lands on the last page of the previous spine, or on page 0 while that spine is not
            // cut.
            page = Math.max(0, pagesIn(spine) - 1);
        }
        onSpineShown();
    }

    @Override
    public PageRenderer getPrevPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        // Moves to the last page of the previous spine when the current page is the first.
        return page > 0 ? renderer(spine, page - 1) : renderer(spine - 1, Math.max(0, pagesIn(spine - 1) - 1));
    }

    @Override
    public void jumpTo(int index, int offset) {
        // An index outside the spines is ignored.
        if (index < 0 || index >= spineCount()) {
            return;
        }
        spine = index;
        startOffset = offset;
        List<EPubPage> pages = spines.get(index);
        // With cut pages the page is chosen now. Otherwise it is chosen from startOffset when the
        // cut finishes.
        page = pages == null ? 0 : pageOfOffset(pages, offset);
        if (pages == null) {
            loadSpine(index, true);
        } else {
            onSpineShown();
        }
        readView.reloadCurrentPage();
    }

    @Override
    public void jumpToChapterIndex(int chapterIndex, int offset) {
        // Chapter numbers count from 1, so chapter 1 is spine 0.
        jumpTo(chapterIndex - 1, offset);
    }

    @Override
    public void relayout() {
        // Zeroing the size makes onSizeChanged see a change and cut again at the same size, so new
        // font and padding settings apply.
        int w = width;
        int h = height;
        width = 0;
        height = 0;
        onSizeChanged(w, h, w, h, 0);
        readView.reloadCurrentPage();
    }

    @Override
    public List<String> chapterNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spineCount(); i++) {
            EPubCatalogItem item = epubBook.offset2CatalogItem(i, 0);
            // A spine with no catalog entry at offset 0 is named by its 1-based number.
            names.add(item == null ? String.valueOf(i + 1) : item.text);
        }
        return names;
    }

    @Override
    public int getChapterIndex() {
        return spine + 1;
    }

    @Override
    public int getChapterPosition() {
        return spine;
    }

    @Override
    public int getCurrentOffset() {
        List<EPubPage> pages = spines.get(spine);
        // Falls back to startOffset while the spine is not cut or the page lies past its pages.
        return pages == null || page >= pages.size() ? startOffset : pages.get(page).start();
    }

    @Override
    public int pageOffsetFor(int type) {
        return 0;
    }

    @Override
    public int getCurrentPageIndex() {
        // The page index reports the 1-based chapter number.
        return getChapterIndex();
    }

    @Override
    public IChapter getCurrentChapter() {
        return null;
    }

    @Override
    public PageDrawer getRenderer() {
        return null;
    }

    /**
     * Full-text search goes through the spines by their chapter numbers.
     */
    @Override
    protected com.alnedex.hmreader.app.biz.book.reading.presenter.TextGrepPresenter createGrepPresenter() {
        // Built with the 1-based chapter number of the current spine.
        return new com.alnedex.hmreader.app.biz.book.reading.presenter.EpubCatalogLoader(book, epubBook, getChapterIndex());
    }

    @Override
    public int getPageCount() {
        // Counts the pages of the current spine only.
        return pagesIn(spine);
    }

    @Override
    public int getTotalChapters() {
        return spineCount();
    }
}
