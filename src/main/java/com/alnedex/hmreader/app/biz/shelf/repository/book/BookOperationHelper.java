/*
 * Keeps BookOperation rows keyed by bookId. saveOperation updates the row already stored for the
 * operation's bookId or inserts a new one, and deleteOperations removes every row for the given
 * ids. Both write paths run on RxJava's single scheduler, which executes them one at a time in
 * submission order, while getAll and isEmpty query directly on the caller's thread.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.book;

import android.annotation.SuppressLint;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.BookOperation;
import com.alnedex.hmreader.app.bean.BookOperationDao;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.common.db.DaoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

/**
 * 书籍状态操作(添加/删除/更新) 持久层访问
 */
public final class BookOperationHelper {

    /**
     * Null when no DAO session existed at construction.
     */
    private BookOperationDao bookOperationDao;

    public BookOperationHelper() {
        DaoSession session = DaoManager.getSession();
        if (session != null) {
            bookOperationDao = session.getBookOperationDao();
        }
    }

    /**
     * Returns immediately, and the upsert runs later on Schedulers.single(), so the synchronized
     * modifier covers only scheduling, and the order between saves comes from that scheduler.
     * Failures go to ExceptionHandler, and the observable emits nothing.
     */
    @SuppressLint("CheckResult")
    public synchronized void saveOperation(final BookOperation operation) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                try {
                    Long id = findIdByBookId(operation.bookId, -1);
                    if (id == -1) {
                        bookOperationDao.insert(operation);
                    } else {
                        // Copying the found id into the passed operation makes update overwrite
                        // the existing row instead of inserting a second one for the same bookId;
                        // the caller's object is changed.
                        operation.setId(id);
                        bookOperationDao.update(operation);
                    }
                } catch (Throwable throwable) {
                    ExceptionHandler.handle(throwable);
                }
            }
        }).subscribeOn(Schedulers.single()).subscribe(RxUtils.doNothong(), RxUtils.noThrow());
    }

    /**
     * Nothing is deleted until the returned observable is subscribed. Query or delete failures are
     * swallowed, so subscribers always get one empty DTO followed by completion, delivered on an
     * io thread.
     */
    public synchronized Observable<DTO<RxVoid>> deleteOperations(final Collection<String> bookIds) {
        return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<RxVoid>> emitter) throws Exception {
                try {
                    List<BookOperation> bookOperations = bookOperationDao.queryBuilder().where(BookOperationDao.Properties.BookId.in(bookIds)).list();
                    bookOperationDao.deleteInTx(bookOperations);
                } catch (Exception e1) {
                }
                RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
            }
        }).subscribeOn(Schedulers.single()).observeOn(Schedulers.io());
    }

    public synchronized List<BookOperation> getAll() {
        return bookOperationDao.queryBuilder().list();
    }

    public synchronized boolean isEmpty() {
        return bookOperationDao.queryBuilder().count() <= 0;
    }

    /**
     * 根据bookId查询操作Id
     */
    private synchronized Long findIdByBookId(String bookId, long def) {
        // When several rows share the bookId, the id of the first one returned is used; the caller
        // compares the boxed Long numerically with -1.
        List<BookOperation> bookOperations = bookOperationDao.queryBuilder().where(BookOperationDao.Properties.BookId.eq(bookId)).list();
        return ListUtils.isEmpty(bookOperations) ? def : bookOperations.get(0).getId();
    }


}
