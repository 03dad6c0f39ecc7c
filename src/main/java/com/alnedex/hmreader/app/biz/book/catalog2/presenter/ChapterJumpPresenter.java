/*
 * Opens the reading page for a catalog entry the user picked. The book is first added to the
 * shelf, and a Book instance is made visible when the add reports true. The book is then looked up
 * on the shelf to choose the start offset: the saved offset when the picked chapter is the
 * last-read one, otherwise 0. If the lookup fails, the page still opens at the start of the picked
 * chapter.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemSelection;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import io.reactivex.functions.Consumer;

/**
 * 描述:目录跳转到指定位置
 *
 */
public class ChapterJumpPresenter extends BasePresenter<ChapterJumpPresenter.ChapterJumpView> {


    @SuppressLint("CheckResult")
    public void jumpToChapter(CatalogItemSelection selection, final IBook book) {
        // A null selection, or a selection without a catalog item, returns at once, so the shelf
        // is left unchanged.
        if (selection == null || selection.catalogItem == null) return;
        final ICatalogItem catalogItem = selection.catalogItem;  //当前选中跳转目录信息
        // The shelf lookup is nested inside this callback, so it runs only after the add has
        // finished.
        BookShelfModules.getInstance().addToShelf(book.getBookId())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean added) throws Exception {
                        if (added && book instanceof Book) {
                            ((Book) book).setVisibility(true);  //设为可见
                        }
                        //解析当前点击的目录的index
                        final int chapterIndex = NumberUtils.parseInt(catalogItem.getChapterIndex(), 1);
                        // chapterIndex comes from the catalog item's own index string, parsed with
                        // a fallback of 1.
                        BookShelfModules.getInstance().findBookById(book.getBookId())
                                .subscribe(new Consumer<IBook>() {
                                    @Override
                                    public void accept(IBook shelfBook) throws Exception {
                                        IBookProgress progress = shelfBook.getProgress();
                                        //若当前点击目录与当前阅读进度一致，则把上次阅读位置传递
                                        int offset = 0;
                                        // Example: the last read was chapter 5 at offset 1200.
                                        // Picking chapter 5 opens at 1200, and picking chapter 6
                                        // opens at 0.
                                        if (progress.getLastReadChapterIndex() == chapterIndex) {
                                            offset = progress.getLastReadChapterOffset();
                                        }
                                        ChapterJumpView jumpView = getView();
                                        // The lookup finishes later, and the view may have
                                        // detached by then, so a missing view just skips the
                                        // navigation.
                                        if (jumpView != null) {
                                            jumpView.openReadingPage(BookReadListenActivity.class, chapterIndex, offset);
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        //异常时，从所选章节开头阅读
                                        ChapterJumpView jumpView = getView();
                                        if (jumpView != null) {
                                            // The error path ignores any saved progress and always
                                            // starts at offset 0 of the chosen chapter.
                                            jumpView.openReadingPage(BookReadListenActivity.class, chapterIndex, 0);
                                        }
                                    }
                                });
                    }
                });
    }


    public interface ChapterJumpView {

        /**
         * The progress argument receives the offset within the chapter, which is 0 when reading
         * starts at the chapter's beginning.
         */
        void openReadingPage(Class<? extends Activity> readerClass, int chapterIndex, int progress);

    }
}
