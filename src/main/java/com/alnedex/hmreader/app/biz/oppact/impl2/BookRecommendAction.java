/*
 * Handles a book-recommendation slot by branching on the activity's bookRecType. It can open the
 * detail page of the first listed book, open that book for reading with or without the shelf
 * steps, or add all listed books to the shelf. The reading branches go through fetchBookThenAct,
 * which loads the book's details through a BookDetailLoader callback. It then looks the same id up
 * on the local shelf and prefers the shelf copy before handing the book to the reader. A
 * bookRecType matching none of the four constants falls through every branch and does nothing.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.detail.callback.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.detail.presenter.BookDetailLoader;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.report.BookReadStat;
import com.alnedex.hmreader.app.biz.oppact.OppActHelper;
import com.alnedex.hmreader.app.biz.oppact.module.OppModule;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActBooks;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.shelf.stat.OppActStats;
import com.alnedex.hmreader.common.util.AnalyticsEvents;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 书籍推荐跳转行为
 */
public class BookRecommendAction extends BaseOppAction {

    @Override
    public void open(Context context, OppContent content) {
        OppAct activity = content.activity;
        // The entry event is recorded before the book list is checked, so an empty list is still
        // counted but opens nothing.
        if (activity.bookRecType == OppAct.BOOK_REC_TYPE_DETAIL) {
            AnalyticsEvents.activityEntry(pagePath, String.valueOf(activity.id));
            List<OppActBooks> books = activity.books;
            if (ListUtils.isNotEmpty(books)) {
                // Only the first recommended book is used; its numeric id is turned into the
                // string id that the detail page takes.
                BookDetailActivity.start(context, String.valueOf(books.get(0).id), logBundle);
            }
        } else if (activity.bookRecType == OppAct.BOOK_REC_TYPE_READ_ADD_SHELF) {
            // Passing true makes openBook report the book as opened, mark it visible and sync it
            // to the shelf.
            fetchBookThenAct(context, content, true, pagePath, logBundle);
        } else if (activity.bookRecType == OppAct.BOOK_REC_TYPE_READ_NOT_ADD_SHELF) {
            // Passing false skips the open report, the visibility flag and the shelf sync, and
            // only opens the reader.
            fetchBookThenAct(context, content, false, pagePath, logBundle);
        } else if (activity.bookRecType == OppAct.BOOK_REC_TYPE_ADD_SHELF) {
            String addShelfText = context.getString(R.string.books_add_shelf);
            // The whole book list goes to the shared helper, together with the localized
            // add-to-shelf text.
            OppActHelper.addBooksToShelf(context, content, content.activity.books, pagePath, logBundle, addShelfText);
        }
    }

    /**
     * Loads the first book's details asynchronously and opens the reader from inside the callback,
     * so nothing is read until the load returns. The entry event is logged first, even when the
     * book list is empty and no load starts. The pagePath and logBundle parameters shadow the
     * inherited fields of the same names.
     */
    private void fetchBookThenAct(final Context context, final OppContent content, final boolean bookType, final String pagePath, final Bundle logBundle) {
        AnalyticsEvents.activityEntry(pagePath, String.valueOf(content.activity.id));
        final List<OppActBooks> books = content.activity.books;
        if (!ListUtils.isEmpty(books)) {
            final String bookId = String.valueOf(books.get(0).id);
            BookDetailLoader detailLoader = new BookDetailLoader(new BookDetailCallback() {

                @Override
                public void showError(IflyException e) {
                    // On a load failure the user sees this message as a toast, it is also logged,
                    // and no book is opened.
                    String msg = "加载书籍基本信息失败";
                    HMToast.show(context, msg);
                    Logging.e("MessageModule", msg);
                }

                @Override
                public void showLoading() {
                }

                @Override
                public void hideLoading() {
                }

                @Override
                @SuppressLint("CheckResult")
                public void showDetail(final BookDetailInfo bookDetailInfo, final DiscountInfo discountInfo) {
                    // Looks the same id up on the shelf so that a shelf copy wins over the fresh
                    // detail copy. The success path and the error path both call openBook, so the
                    // reader opens either way.
                    BookShelfModules.getInstance().findBookById(bookId)
                            .subscribe(new Consumer<IBook>() {
                                @Override
                                public void accept(IBook book) throws Exception {
                                    // The cast assumes the shelf hands back a Book instance.
                                    openBook(bookDetailInfo, discountInfo, (Book) book);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // A shelf lookup error is treated as the book not being on the
                                    // shelf, so the copy from the detail info is used.
                                    openBook(bookDetailInfo, discountInfo, null);
                                }
                            });
                }

                // Picks the book to read: the shelf copy if there is one, otherwise the book from
                // the detail info, which may still be null. That null is passed on to the stats
                // calls, the sync and the reader.
                private void openBook(final BookDetailInfo bookDetailInfo, final DiscountInfo discountInfo, Book shelfBook) {
                    Book book = bookDetailInfo.getBook();
                    if (shelfBook != null) {
                        book = shelfBook;
                    }
                    if (book != null) {
                        // The last read time is set from server time before the reports and the
                        // sync run, so the synced record carries it.
                        book.setLastReadTime(DateTimeUtil.getServerTime());
                    }
                    if (bookType) {
                        OppActStats.reportBookOpen(pagePath, book, logBundle);
                        if(book != null) {
                            // Visibility is set before syncBook below, so the synced record is
                            // stored as visible.
                            book.setVisibility(true);
                        }
                    }
                    BookReadStat.reportBookSrc(pagePath, book, logBundle);
                    if (bookType) {
                        // The sync is subscribed without handlers, so neither its result nor its
                        // errors are observed here.
                        BookShelfModules.getInstance().syncBook(book).subscribe();
                    }
                    // The slot content is marked deleted before the reader opens, whatever
                    // bookType is.
                    OppModule.markDeleted(content);
                    // The reader is always given the source tag from_bookshelf, whichever copy of
                    // the book was chosen.
                    BookReadListenActivity.readBook(context, book, "from_bookshelf", logBundle);
                }
            });
            // Starts the load; the callback methods above run when it completes.
            detailLoader.getHandler(bookId);
        }
    }

}
