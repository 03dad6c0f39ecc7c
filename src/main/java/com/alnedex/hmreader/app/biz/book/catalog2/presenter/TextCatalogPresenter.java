/*
 * Presents a book's text catalog. loadCatalog runs CatalogLoader on an IO thread, using a
 * repository chosen by book type and a locator that reads the shelf's last-read chapter, and
 * reports the result to the CatalogCallback on the main thread. applyCatalogProgress skips loading
 * and only attaches the current reading position to a list that already exists. Both paths pass a
 * chapter checker from ReadingCacheFactory with the data. The loading flag is set when a load
 * starts and cleared when it succeeds or fails.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemSelection;
import com.alnedex.hmreader.app.biz.book.catalog2.view.CatalogCallback;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.BookCatalogRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.LocalCatalogRepository;
import com.alnedex.hmreader.app.biz.book.reading.catalog.ChapterChecker;
import com.alnedex.hmreader.app.biz.book.reading.support.ReadingCacheFactory;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 描述:目录表现层
 *
 */
public class TextCatalogPresenter extends BasePresenter<CatalogCallback> {


    /**
     * Chosen in the constructor: type 1 uses BookCatalogRepository and type 2 uses
     * LocalCatalogRepository. Any other type leaves it null.
     */
    private CatalogRepository repository;
    /**
     * Written when a load starts and again in the load callbacks on the main thread. isLoading
     * exposes it.
     */
    private boolean loading;

    public TextCatalogPresenter(IBook book) {
        // A null book is rejected immediately, because the repository choice depends on its type.
        if (book == null) {
            throw new IllegalArgumentException("book is null");
        } else {
            if (book.getType() == 1) {
                repository = new BookCatalogRepository();
            } else if (book.getType() == 2) {
                repository = new LocalCatalogRepository();
            }
        }
    }

    @SuppressLint("CheckResult")
    public void applyCatalogProgress(final IBook book, final List<CatalogItemSelection> items) {
        io.reactivex.Observable
                .create(new ObservableOnSubscribe<DTO<List<CatalogItemSelection>>>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<DTO<List<CatalogItemSelection>>> e) throws Exception {
                        //1.查询书架上该书最后一次阅读的章节
                        IBook shelfBook = BookShelfModules.getInstance().addBook(book);
                        // The shelf's last-read index is lowered by one here, so last read 7 gives
                        // 6, and a null shelf book gives -1. The locator used by loadCatalog
                        // returns the index without this subtraction.
                        int requiredChapter = shelfBook == null ? -1 : shelfBook.getProgress().getLastReadChapterIndex() - 1;
                        Logging.d("devuser", "正在读第" + (requiredChapter + 1) + "章");
                        //2.封装返回数据对象
                        DTO<List<CatalogItemSelection>> dto = new DTO<>();
                        dto.data = items;
                        // The tag carries the chapter number as an Integer, and the callback casts
                        // it back.
                        dto.tag = requiredChapter;
                        //3.返回DTO
                        RxUtils.onNextAndComplete(e, dto);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<CatalogItemSelection>>>() {
                    @Override
                    public void accept(DTO<List<CatalogItemSelection>> dto) throws Exception {
                        onProgressApplied(dto);
                    }

                    public void onProgressApplied(DTO<List<CatalogItemSelection>> dto) throws Exception {
                        // When the DTO is not successful, nothing is delivered to the view.
                        if (dto.success()) {
                            CatalogCallback callback = getView();
                            if (callback != null) {
                                callback.onChaptersLoaded(dto.data, (Integer) dto.tag, toReaderCatalog(book));
                            }
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void loadCatalog(final IBook book) {
        // The view is told about the load before any work starts, so it can show progress at once.
        CatalogCallback callback = getView();
        if (callback != null) {
            callback.onLoading();
        }
        loading = true;
        Logging.d("TextCatalogPresenter", "开始请求目录");
        // A new locator is made for each load. It queries the shelf when CatalogLoader calls it,
        // not at this point.
        CatalogLoader.ChapterLocator locator = createChapterIndexFinder();
        CatalogLoader.loadCatalog(repository, book, locator)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<CatalogItemSelection>>>() {
                    @Override
                    public void accept(DTO<List<CatalogItemSelection>> dto) throws Exception {
                        onLoaded(dto);
                    }

                    public void onLoaded(DTO<List<CatalogItemSelection>> dto) throws Exception {
                        Logging.d("TextCatalogPresenter", "合并结果完成，开始回调");
                        // The flag is cleared before the view check, so it resets even when no
                        // view is attached.
                        loading = false;
                        CatalogCallback callback = getView();
                        if (callback != null) {
                            // onComplete always comes before onError or onChaptersLoaded, so the
                            // view can end its loading state first.
                            callback.onComplete();
                            if (!dto.success()) {
                                callback.onError(dto.message);

                            } else {
                                // The tag is cast to Integer, so CatalogLoader must put an Integer
                                // chapter position there.
                                callback.onChaptersLoaded(dto.data, (Integer) dto.tag, toReaderCatalog(book));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onLoadError(throwable);
                    }

                    public void onLoadError(Throwable throwable) throws Exception {
                        // The error path mirrors the success path: clear the flag, complete, then
                        // report the error.
                        loading = false;
                        CatalogCallback callback = getView();
                        if (callback != null) {
                            callback.onComplete();
                            callback.onError("加载目录信息出错");
                        }
                    }
                });
    }

    public boolean isLoading() {
        return loading;
    }

    private ChapterChecker toReaderCatalog(IBook book) {
        // A fresh checker is built for each delivery from the given book.
        return ReadingCacheFactory.createChapterFilter(book);
    }

    private CatalogLoader.ChapterLocator createChapterIndexFinder() {
        return new CatalogLoader.ChapterLocator() {
            @Override
            public int locateChapter(IBook book, List<CatalogItemSelection> selections) {
                IBook shelfBook = BookShelfModules.getInstance().addBook(book);
                // No shelf book gives an empty string, which parses to -1. Otherwise the last-read
                // index is returned as is, so 7 stays 7.
                String requiredChapterIndex = shelfBook == null ? "" : String.valueOf(shelfBook.getProgress().getLastReadChapterIndex());
                return NumberUtils.parseInt(requiredChapterIndex, -1);
            }
        };
    }
}
