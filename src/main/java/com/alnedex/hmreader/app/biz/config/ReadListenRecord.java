/*
 * Remembers the id of the book the user last read or listened to, in a private SharedPreferences
 * file named after the package, and hands that book back later. updateAndRecordBook first asks the
 * shelf whether the book exists, sets the book's visibility from that answer, then syncs it and
 * stores its id. recordBook updates and stores the book without that check. getLastOperatedBook
 * looks the stored id up on the shelf, and errors with RxNoResultException when no id was stored.
 * Writes use apply, so they reach disk asynchronously.
 */
package com.alnedex.hmreader.app.biz.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxNoResultException;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 阅读、听书记录
 *
 */
public class ReadListenRecord {

    /**
     * 最后更新的书Id
     */
    private static final String KEY_LAST_OPERATE_BOOK_ID = "last_operate_book_id";

    /**
     * Holds a single key: the id of the last book the user operated on.
     */
    private SharedPreferences prefs;
    private static ReadListenRecord instance;

    private ReadListenRecord() {
        String prefsName = IflyHelper.getPackageName() + ".read_listen_record";
        prefs = HMApp.getApp().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static ReadListenRecord getInstance() {
        if (instance == null) {
            instance = new ReadListenRecord();
        }
        return instance;
    }

    /**
     * 更新可见性
     */
    @SuppressLint("CheckResult")
    public void updateAndRecordBook(IBook book) {
        // A null book is ignored and leaves the previously recorded id in place.
        if (book == null) {
            return;
        }
        // The id is stored only after the existence check emits a value. The shelf sync is then
        // started without waiting for its result.
        setVisibilityAndShelve(book).subscribe(new Consumer<IBook>() {
            @Override
            public void accept(IBook book) throws Exception {
                BookShelfModules.getInstance().syncBook(book).subscribe();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_LAST_OPERATE_BOOK_ID, book.getBookId());
                editor.apply();
            }
        });
    }

    @SuppressLint("CheckResult")
    public void recordBook(IBook book) {
        if (book == null) {
            return;
        }
        // Unlike updateAndRecordBook, this updates the stored book without re-reading its
        // visibility first.
        // Only online books have a stored row to update; the others are recorded by id alone.
        if (book instanceof Book) {
            BookShelfModules.getInstance().updateBook((Book) book).subscribe();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LAST_OPERATE_BOOK_ID, book.getBookId());
        editor.apply();
    }

    private Observable<IBook> setVisibilityAndShelve(final IBook book) {
        // Visibility is set from whether the shelf already holds a book with this id. An IBook
        // that is not a Book passes through unchanged.
        return BookShelfModules.getInstance().checkBookExists(book.getBookId()).flatMap(new Function<Boolean, ObservableSource<IBook>>() {
            @Override
            public ObservableSource<IBook> apply(Boolean visible) throws Exception {
                if (book instanceof Book) {
                    if (visible) {
                        ((Book) book).setVisibility(true);
                    } else {
                        ((Book) book).setVisibility(false);
                    }
                }
                return Observable.just(book);
            }
        });
    }

    public Observable<IBook> getLastOperatedBook() {
        // The empty default means nothing was recorded. A blank id is treated the same way.
        final String lastOperateBookId = prefs.getString(KEY_LAST_OPERATE_BOOK_ID, "");
        if (StringUtils.isNotBlank(lastOperateBookId)) {
            return BookShelfModules.getInstance().findBookById(lastOperateBookId);
        } else {
            return Observable.create(new ObservableOnSubscribe<IBook>() {
                   @Override
                   public void subscribe(ObservableEmitter<IBook> emitter) throws Exception {
                       // Signals "nothing recorded" as an error carrying the shared
                       // RxNoResultException, rather than as an empty completion.
                       RxUtils.onError(emitter, RxNoResultException.getInstance());
                   }
               });
        }
    }

}
