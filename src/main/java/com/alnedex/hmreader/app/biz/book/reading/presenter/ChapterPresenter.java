/*
 * Fetches a chapter's charged content and decides whether to show it, report that it is
 * unavailable, or start a purchase flow. loadChapter asks the catalog repository for the chapter.
 * For a pay chapter it hands off to a loader made by the ChapterLoaderFactory, which reports back
 * through ChapterCallback. A successful load triggers reloadChapter to fetch the content again.
 * Every view update goes through helpers that do nothing once the view is detached.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.BookCatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.purchase.BuyChapterPresenter;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelChapterParams;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelParams;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ChapterPresenter extends BasePresenter<ChapterPresenter.ChapterView> {

    /**
     * Never null after construction, because a missing factory is replaced by the default below.
     */
    private final ChapterLoaderFactory loaderFactory;
    private final BookCatalogRepository repository = new BookCatalogRepository();

    public ChapterPresenter() {
        this(null);
    }

    public ChapterPresenter(ChapterLoaderFactory factory) {
        if (factory == null) {
            // The default loader is a BuyChapterPresenter for the book, chapter and extra. The
            // callback is attached as its view, and the presenter itself is returned as the
            // Cancelable.
            loaderFactory = new ChapterLoaderFactory() {
                @Override
                public Cancelable createLoader(Book book, TextChapter chapter, Object extra, ChapterCallback callback) {
                    BuyChapterPresenter buyChapterPresenter = new BuyChapterPresenter(book, chapter, extra);
                    buyChapterPresenter.attachView(callback);
                    return buyChapterPresenter;
                }
            };
        } else {
            loaderFactory = factory;
        }
    }

    /**
     * 加载这本书的某一章节
     */
    public void loadChapter(final Book book, final TextChapterInfo chapterInfo, final Object extra) {
        // Results are observed on the main thread so the view methods run there; the returned
        // Disposable is dropped.
        repository.fetchChargedChapter(book, chapterInfo).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<IChapter>>() {
                    @Override
                    public void accept(DTO<IChapter> chapterDTO) throws Exception {
                        if (chapterDTO.success()) {
                            TextChapter chapter = (TextChapter) chapterDTO.data;
                            // Free chapters are shown directly. Pay chapters go to a loader, which
                            // may end in a purchase view or a second fetch.
                            if (TextChapter.isPayChapter(book, chapter)) {
                                handleChapter(book, chapterInfo, chapter, extra);
                            } else {
                                showChapter(book, chapterInfo, chapter, extra);
                            }
                        } else {
                            // A failed DTO and a thrown error are handled the same way: the view
                            // is told there is no chapter, and extra is passed through.
                            showNoChapter(book, chapterInfo, extra);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showNoChapter(book, chapterInfo, extra);
                    }
                });
    }

    /**
     * 处理付费章节
     */
    private void handleChapter(Book book, TextChapterInfo chapterInfo, TextChapter chapter, Object extra) {
        if (loaderFactory == null) {
            showNoChapter(book, chapterInfo, extra);
            return;
        }

        // The callback closes over chapterInfo and the pay chapter from this call, so later loader
        // events are tied back to the request that created the loader.
        Cancelable loader = loaderFactory.createLoader(book, chapter, extra, new ChapterCallback() {
            @Override
            public void onChapterLoaded(Book book, TextChapter chapter, Object extra) {
                // Once the loader reports the chapter loaded, the content is fetched again instead
                // of using the chapter it hands back.
                reloadChapter(book, chapterInfo, extra);
            }

            @Override
            public void onLoadError(Object extra) {
                showNoChapter(book, chapterInfo, extra);
            }

            @Override
            public void onBuyRequired(BuyNovelParams novelParams, BuyNovelChapterParams chapterParams, Object extra) {
                showBuyView(book, chapterInfo, chapter, novelParams, chapterParams, extra);
            }
        });
        loader.cancel();
    }

    private void showBuyView(Book book, TextChapterInfo chapterInfo, TextChapter chapter, BuyNovelParams novelParams, BuyNovelChapterParams chapterParams, Object extra) {
        ChapterView view = getView();
        if (view != null) {
            view.showBuyView(book, chapterInfo, chapter, novelParams, chapterParams, extra);
        }
    }

    private void showNoChapter(Book book, TextChapterInfo chapterInfo, Object extra) {
        ChapterView view = getView();
        if (view != null) {
            view.showNoChapter(book, chapterInfo, extra);
        }
    }

    /**
     * 重新获取章节
     */
    private void reloadChapter(final Book book, final TextChapterInfo chapterInfo, final Object extra) {
        // The chapter is shown only if the fetch succeeds and it is no longer a pay chapter. Any
        // other outcome becomes showNoChapter, including a chapter still marked as paid, so this
        // path never loops back into the loader.
        repository.fetchChargedChapter(book, chapterInfo).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<IChapter>>() {
                    @Override
                    public void accept(DTO<IChapter> chapterDTO) throws Exception {
                        if (chapterDTO.success() && !TextChapter.isPayChapter(book, chapterDTO.data)) {
                            showChapter(book, chapterInfo, (TextChapter) chapterDTO.data, extra);
                        } else {
                            showNoChapter(book, chapterInfo, extra);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showNoChapter(book, chapterInfo, extra);
                    }
                });
    }

    private void showChapter(Book book, TextChapterInfo chapterInfo, TextChapter
            chapter, Object extra) {
        ChapterView view = getView();
        if (view != null) {
            view.showChapter(book, chapterInfo, chapter, extra);
        }
    }

    /**
     * The extra object is handed to the view as received, either from loadChapter or from the
     * loader's callback.
     */
    public interface ChapterView {

        /**
         * 展示新的章节内容
         */
        void showChapter(Book book, TextChapterInfo chapterInfo, TextChapter
                chapter, Object extra);

        /**
         * 展示没有章节内容
         */
        void showNoChapter(Book book, TextChapterInfo chapterInfo, Object extra);

        /**
         * 展示购买页
         */
        void showBuyView(Book book, TextChapterInfo chapterInfo, TextChapter chapter, BuyNovelParams novelParams, BuyNovelChapterParams
                chapterParams, Object extra);
    }

    /**
     * Lets callers replace the default purchase-based loader; the returned Cancelable is what
     * handleChapter cancels.
     */
    public interface ChapterLoaderFactory {

        Cancelable createLoader(Book book, TextChapter chapter, Object extra, ChapterCallback callback);
    }

    public interface Cancelable {

        void cancel();
    }

    /**
     * Loader results map as follows: loaded leads to a refetch, an error to showNoChapter, and buy
     * required to showBuyView with the loader's purchase parameters.
     */
    public interface ChapterCallback {

        void onChapterLoaded(Book book, TextChapter chapter, Object extra);

        void onLoadError(Object extra);

        void onBuyRequired(BuyNovelParams novelParams, BuyNovelChapterParams chapterParams, Object extra);
    }
}
