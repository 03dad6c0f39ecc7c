/*
 * Static helpers that carry book actions from the web page into native code: passing a detail-page
 * request to a listener, rebroadcasting a read request locally, and opening the reader for a book
 * parsed from JSON. readBookFromJs parses on the common executor, then looks the book up on the
 * shelf. It opens the reader whether or not the lookup succeeds, and merges the shelf copy's
 * progress first when the lookup succeeds.
 */
package com.alnedex.hmreader.app.biz.converter.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.presenter2.JSInterface;
import com.alnedex.hmreader.app.biz.converter.json.BookDetailParser;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class JsBookHelper {

    /**
     * Does nothing when no listener is given; the book id is passed on unchanged, null included.
     */
    public static void openDetailActivity(JSInterface.OpenDetailListener openDetailListener, String bookId) {
        if (openDetailListener != null) {
            openDetailListener.onOpenDetailActivity(bookId);
        }
    }

    /**
     * Only receivers registered with LocalBroadcastManager in this process get the intent, and
     * they must parse the raw "params" extra themselves.
     */
    public static void sendReadBookBroadcast(Context context, String params) {
        Intent intent = new Intent("action.js.interface.method.readBook");
        intent.putExtra("params", params);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 解析H5传入的书籍信息并打开阅读页，书架中有该书时先同步阅读进度
     */
    public static void readBookFromJs(final HMBaseActivity activity, final String json) {
        CommonExecutor.execute(new Runnable() {
            @SuppressLint("CheckResult")
            @Override
            public void run() {
                try {
                    // If parsing throws, the outer catch only logs the error and no reader opens.
                    final Book book = BookDetailParser.toBook(new JSONObject(json));
                    // Both the success consumer and the error consumer open the reader, so the
                    // shelf lookup decides only whether progress is merged first.
                    BookShelfModules.getInstance().findBookById(book.getBookId())
                            .subscribe(new Consumer<IBook>() {
                                @Override
                                public void accept(IBook shelfBook) throws Exception {
                                    onBookFound(shelfBook);
                                }

                                public void onBookFound(IBook shelfBook) throws Exception {
                                    book.setVisibility(book.getVisibility());
                                    // Copies the shelf book's reading progress onto the parsed
                                    // book before opening, so reading resumes where the shelf copy
                                    // left off; the cast requires the shelf result to be a Book.
                                    Book.copyProgress((Book) shelfBook, book, true, true, true);
                                    BookReadListenActivity.readBook(activity, book, "from_h5", null);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Any error from the lookup opens the reader with the parsed
                                    // book exactly as the page sent it.
                                    onBookNotFound(throwable);
                                }

                                public void onBookNotFound(Throwable throwable) throws Exception {
                                    BookReadListenActivity.readBook(activity, book, "from_h5", null);
                                }
                            });

                } catch (Exception e) {
                    Logging.e("JsBook", "readBookChapter error", e);
                }
            }
        });
    }

}
