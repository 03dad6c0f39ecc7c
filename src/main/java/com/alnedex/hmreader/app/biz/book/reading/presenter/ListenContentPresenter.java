/*
 * Loads the chapter to be read aloud and drives the ReadingController. For a web book it fetches
 * the page at the book's progress url. Otherwise it chains three steps: get the catalog, get the
 * requested chapter (falling back to the first item), and for a pay chapter of a Book let the
 * controller load the paid content. A shared extras map carries the catalog, the chosen item, the
 * chapter and a purchase flag between the steps. The final handlers use that map to choose among
 * readChapter, openBook, pauseReading and stopReading.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.BookCatalogRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.LocalCatalogRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.WebBookRepository;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.view.ReadingController;
import com.alnedex.hmreader.common.util.AnalyticsEvents;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * @description 加载听书页面的内容的Presenter
 */
public class ListenContentPresenter extends ReadingPresenter {

    /**
     * Left null for any type other than 1 or 2; only loadChapter's non-web path reads it.
     */
    private CatalogRepository repository;

    /**
     * Type 1 uses the remote catalog repository and type 2 the local one; a web book has no
     * catalog and is read from the chapter page at the url of its progress.
     */
    public ListenContentPresenter(IBook book) {
        if (book == null) {
            throw new IllegalArgumentException("book is null");
        }
        if (book.getType() == 1) {
            repository = new BookCatalogRepository();
        } else if (book.getType() == 2) {
            repository = new LocalCatalogRepository();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadChapter(final IBook book, final int chapterNo, final int currentPos) {
        // startReading is sent before any loading, for every book type.
        ReadingController readingContentView = getView();
        if (readingContentView != null) {
            readingContentView.startReading(book);
        }
        // Web books skip the catalog chain entirely.
        if (book instanceof WebBook) {
            loadWebChapter((WebBook) book, currentPos);
            return;
        }
        // The map carries state across the chained callbacks. "is.buy" starts as false so that the
        // final handlers can always unbox it.
        final Map<String, Object> extras = new ConcurrentHashMap<>();
        extras.put("is.buy", false);
        repository.getCatalog(book)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new Function<DTO<ICatalog>, io.reactivex.Observable<DTO<IChapter>>>() {
                @Override
                public io.reactivex.Observable<DTO<IChapter>> apply(DTO<ICatalog> dto) throws Exception {
                    // A chapterNo of 0 or less is read as chapter 1 (index 0). If no item comes
                    // back for the requested index, the first item is used instead.
                    if (dto.success()) {
                        ICatalog catalog = dto.data;
                        int no = chapterNo > 0 ? chapterNo : 1;
                        List<ICatalogItem> catalogs = catalog.getCatalog();
                        ICatalogItem catalogItem = ListUtils.getItem(catalogs, no - 1);
                        // The catalog is stored before the item lookup, so the final handlers can
                        // see it even when the following steps fail.
                        extras.put("catalog", catalog);
                        if (catalogItem == null) {
                            catalogItem = (ICatalogItem) ListUtils.getItem(catalog.getCatalog(), 0);
                        }
                        ReadingController readContentView = getView();
                        if (readContentView != null) {
                            readContentView.openBookById(catalogItem.getName());
                        }
                        // If there is no usable item, as with an empty catalog, getName or this
                        // put (ConcurrentHashMap rejects null values) throws. The flow then ends
                        // with the catalog stored but no item, which the final handlers turn into
                        // pauseReading.
                        extras.put("text.chapter.info", catalogItem);
                        return repository.getChapter(book, catalogItem);
                    } else {
                        // A failed catalog DTO becomes a chapter DTO with the same error type,
                        // exception, business code, message and HTTP code. The stream therefore
                        // continues to the final handler instead of erroring.
                        DTO<IChapter> newDto = new DTO<IChapter>(dto.errorType).setData(null).setExp(dto.exp)
                            .setBusiError(dto.returnCode, dto.message).setHttpCode(dto.httpCode);
                        return io.reactivex.Observable.just(newDto);
                    }
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new Function<DTO<IChapter>, io.reactivex.ObservableSource<DTO<IChapter>>>() {
                @Override
                public io.reactivex.ObservableSource<DTO<IChapter>> apply(DTO<IChapter> dto) throws Exception {
                    if (dto.success()) {
                        extras.put("text.chapter", dto.data);
                        // Only a pay chapter of a Book takes the purchase path; free chapters and
                        // other book types pass straight through.
                        if (TextChapter.isPayChapter(book, dto.data) && book instanceof Book) {
                            ReadingController readingContentView = getView();
                            // With no view, paid content cannot be loaded, so the DTO is marked as
                            // a failure and reaches the final handler as one.
                            if (readingContentView == null) {
                                dto.errorType = 3;
                                dto.setBusiError("-9999", "加载章节出错");
                                return io.reactivex.Observable.just(dto);
                            }
                            // A blocked Book skips the paid load, and the successful chapter DTO
                            // passes through unchanged to readChapter.
                            if (book instanceof Book && ((Book) book).isBlocked()) {
                                return io.reactivex.Observable.just(dto);
                            }
                            // Set before loadChapterContent so that if the paid load fails, the
                            // final handlers reopen the book with openBook instead of stopping.
                            extras.put("is.buy", true);
                            // An item of another ICatalogItem type throws ClassCastException here;
                            // that ends in openBook because "is.buy" is already true.
                            TextChapterInfo catalogItem = (TextChapterInfo) extras.get("text.chapter.info");
                            AnalyticsEvents.playerEnterPaidChapter(book.getBookId(), "1");
                            return readingContentView.loadChapterContent(book, catalogItem, dto.data);
                        } else {
                            return io.reactivex.Observable.just(dto);
                        }
                    } else {
                        return io.reactivex.Observable.just(dto);
                    }
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<DTO<IChapter>>() {
                @Override
                public void accept(DTO<IChapter> dto) throws Exception {
                    ReadingController readingContentView = getView();
                    if (readingContentView != null) {
                        ICatalog catalog = (ICatalog) extras.get("catalog");
                        if (dto.success()) {
                            readingContentView.readChapter(book, catalog, dto.data, currentPos);
                        } else {
                            // Failure outcomes, checked in order: a purchase attempt reopens the
                            // book; a stored catalog with no stored item pauses; anything else
                            // stops.
                            boolean isBuy = (boolean) extras.get("is.buy");
                            if (isBuy) {
                                // The cast holds because "is.buy" is only set to true for Book
                                // instances.
                                readingContentView.openBook((Book) book);
                            } else if (extras.get("text.chapter.info") == null && catalog != null) {
                                readingContentView.pauseReading(book);
                            } else {
                                readingContentView.stopReading(book);
                            }
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logging.e("LoadTTSContentForPlayPresenter", "queryListenInfo error", throwable);
                    ReadingController readingContentView = getView();
                    if (readingContentView != null) {
                        // A thrown error uses the same outcome rules as a failed DTO, based on how
                        // far the extras map got.
                        ICatalog catalog = (ICatalog) extras.get("catalog");
                        boolean isBuy = (boolean) extras.get("is.buy");
                        if (isBuy) {
                            readingContentView.openBook((Book) book);
                        } else if (extras.get("text.chapter.info") == null && catalog != null) {
                            readingContentView.pauseReading(book);
                        } else {
                            readingContentView.stopReading(book);
                        }
                    }
                }
            });
    }

    @SuppressLint("CheckResult")
    private void loadWebChapter(final WebBook book, final int currentPos) {
        // The book's progress must be non-null. Only subscribe is called, so callbacks run on the
        // thread the repository emits on.
        new WebBookRepository().loadWebChapter(book, book.getProgress().getUrl())
            .subscribe(new Consumer<DTO<IChapter>>() {
                @Override
                public void accept(DTO<IChapter> dto) throws Exception {
                    ReadingController readingContentView = getView();
                    if (readingContentView != null) {
                        // A success with null data counts as a failure and stops reading.
                        if (dto.success() && dto.data != null) {
                            readingContentView.readChapter(book, null, dto.data, currentPos);
                        } else {
                            readingContentView.stopReading(book);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    ReadingController readingContentView = getView();
                    if (readingContentView != null) {
                        readingContentView.stopReading(book);
                    }
                }
            });
    }

}
