/*
 * Loads the chapter behind one catalog entry and tells the attached view which display case
 * applies. The constructor picks a repository from the book's type: type 1 uses the book catalog
 * repository and type 2 the local one. loadChapter asks that repository for the chapter and
 * switches to the main thread. It then sorts the result into book-charged, chapter-charged, free
 * or failed.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.BookCatalogRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.LocalCatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 目录逻辑处理
 */
public class CatalogPresenter2 extends BasePresenter<CatalogPresenter2.CatalogView> {

    /**
     * Chosen once per presenter from the book type and used by every loadChapter request.
     */
    private CatalogRepository repository;

    public CatalogPresenter2(IBook book) {
        if (book == null) {
            throw new IllegalArgumentException("book is null");
        }
        if (book.getType() == 1) {
            repository = new BookCatalogRepository();
        } else if (book.getType() == 2) {
            repository = new LocalCatalogRepository();
        }
    }

    /**
     * 加载章节
     */
    @SuppressLint("CheckResult")
    public void loadChapter(final IBook book, final ICatalogItem item) {
        // The returned Disposable is discarded, so a pending request cannot be cancelled here. For
        // that reason each handler looks up the view again and stops if it has gone.
        repository.getChapter(book, item).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<IChapter>>() {
                    @Override
                    public void accept(DTO<IChapter> responseDTO) throws Exception {
                        CatalogView view = getView();
                        if (view == null)
                            return;
                        // Data is read only from a successful DTO. A failed DTO and an error
                        // signal both end in showLoadFailed.
                        if (responseDTO.success()) {
                            IChapter chapter = responseDTO.data;
                            if (chapter.getChapterInfo().getChapterId() != item.getChapterId()) {
                                Logging.d("", "");
                            }
                            // A pay chapter is routed by the book's charging mode, book-level or
                            // per-chapter. The chapter is cast to TextChapter, so the repository
                            // must return that type for all three show calls.
                            if (TextChapter.isPayChapter(book, chapter)) {
                                if (book.isChargeByBook()) {
                                    view.showBookChargedChapter(book, (TextChapter) chapter);
                                } else {
                                    view.showChapterChargedChapter(book, (TextChapter) chapter);
                                }
                            } else {
                                view.showFreeChapter((TextChapter) chapter);
                            }
                        } else {
                            view.showLoadFailed();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CatalogView view = getView();
                        if (view != null) {
                            view.showLoadFailed();
                        }
                    }
                });
    }

    public interface CatalogView {

        /**
         * 按本收费时展示付费章节
         */
        void showBookChargedChapter(IBook book, TextChapter chapter);

        void showLoadFailed();

        void showChapterChargedChapter(IBook book, TextChapter chapter);

        void showFreeChapter(TextChapter chapter);
    }
}
