/*
 * Stores and reads per-book reading progress rows through greenDAO's BookProgressDao. Writes are
 * exposed as RxJava Observables subscribed on the shared single scheduler, reads on the io
 * scheduler, and both deliver on the Android main thread; two lookups are synchronous. Each method
 * first checks the DAO, which is null when DaoManager had no session at construction, and in that
 * case returns a fallback from RxUtils.createNull without touching the database. syncProgress
 * chains the private queryProgress lookup into an update-or-insert keyed by book id. Write
 * failures go to ExceptionHandler and the stream still emits an empty DTO, so subscribers never
 * see onError for a failed write.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.book;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableEmitter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.BookProgressDao;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.exp.db.UpdateBookProgressException;
import com.alnedex.hmreader.common.db.DaoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public final class BookProgressRepository {
    //------------------------------------- 单例 -------------------------------------------------//

    private static BookProgressRepository instance;

    /**
     * The instance is rebuilt whenever the cached one has no DAO, so a call made before DaoManager
     * has a session does not pin an unusable repository; once a session exists, later calls keep
     * returning the same instance.
     */
    public static BookProgressRepository getInstance() {
        if (instance == null || instance.bookProgressDao == null) {
            synchronized (BookProgressRepository.class) {
                instance = new BookProgressRepository();
            }
        }
        return instance;
    }

    /**
     * Leaves bookProgressDao null if no session is available; every public method checks for that
     * before using it.
     */
    private BookProgressRepository() {
        DaoSession session = DaoManager.getSession();
        if (null != session) {
            bookProgressDao = session.getBookProgressDao();
        }
    }

    //------------------------------------- 数据 -------------------------------------------------//

    private BookProgressDao bookProgressDao;

    //------------------------------------- 保存/删除 --------------------------------------------//

    public Observable<DTO<RxVoid>> saveProgress(final BookProgress progress) {
        // Plain insert with no lookup by book id, unlike syncProgress, so it does not look for an
        // existing row of the same book.
        if (progress != null && bookProgressDao != null) {
            return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
                @Override
                public void subscribe(final ObservableEmitter<DTO<RxVoid>> emitter) throws Exception {
                    // An insert failure is only reported to ExceptionHandler; the empty DTO below
                    // is emitted either way.
                    try {
                        bookProgressDao.insert(progress);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return RxUtils.createNull(new DTO<RxVoid>()).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DTO<RxVoid>> deleteProgress(final BookProgress progress) {
        // greenDAO deletes by the entity's key, so progress should carry the id of a stored row,
        // such as one read back by getProgress.
        if (progress != null && bookProgressDao != null) {
            return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
                @Override
                public void subscribe(final ObservableEmitter<DTO<RxVoid>> emitter) throws Exception {
                    try {
                        bookProgressDao.delete(progress);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return RxUtils.createNull(new DTO<RxVoid>()).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------------- 同步阅读进度 -----------------------------------------//

    /**
     * 插入或更新书籍进度信息
     */
    public Observable<DTO<RxVoid>> syncProgress(final BookProgress progress) {
        // The stored row is looked up by book id first, so this path never adds a second row for a
        // book that already has one. Example: a stored row with id 7 and an incoming progress for
        // the same book with no id ends with the id set to 7 and row 7 updated; with no stored row
        // the incoming object is inserted.
        if (progress != null && progress.isValid() && bookProgressDao != null) {
            // The function receives items after queryProgress's observeOn, so the update or insert
            // below runs on the Android main thread; the outer subscribeOn does not move it
            // because queryProgress already sets its own io scheduler.
            return queryProgress(progress.getBookId()).flatMap(new Function<DTO<BookProgress>, ObservableSource<DTO<RxVoid>>>() {
                @Override
                public ObservableSource<DTO<RxVoid>> apply(DTO<BookProgress> result) throws Exception {
                    try {
                        // A missing row (data null) and a failed lookup (the error DTO from
                        // queryProgress) both lead to an insert.
                        if (result.success() && result.data != null) {
                            // greenDAO updates by primary key, so the stored row's id is copied
                            // onto the incoming object before the update.
                            progress.id = result.data.id;
                            bookProgressDao.update(progress);
                        } else {
                            bookProgressDao.insert(progress);
                        }
                    } catch (Throwable exp) {
                        // The failure is wrapped in UpdateBookProgressException with the book id,
                        // chapter position, read type, time and url of the progress, then
                        // swallowed; the stream still emits an empty DTO.
                        StringBuilder builder = new StringBuilder();
                        if (progress == null) {
                            builder.append("更新书籍进度失败：bookProgress信息为null");
                        } else {
                            builder.append("更新书籍进度失败，进度信息\n");
                            builder.append("bookId=").append(progress.bookId).append(";");
                            builder.append("chapterIndex=").append(progress.chapterIndex).append(";");
                            builder.append("chapterOffset=").append(progress.chapterOffset).append(";");
                            builder.append("readType=").append(progress.readType).append(";");
                            builder.append("lastReadTime=").append(progress.lastReadTime).append(";");
                            builder.append("url=").append(progress.url).append(";");
                        }
                        ExceptionHandler.handle("", new UpdateBookProgressException(builder.toString(), exp));
                    }
                    return Observable.just(new DTO<RxVoid>());
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            // Unusable input is reported to ExceptionHandler without throwing, then control falls
            // through to the fallback observable at the end; an invalid progress whose
            // getInvalidType is 0 gets only the message prefix.
            StringBuilder builder = new StringBuilder();
            builder.append("更新书籍进度失败：");
            if (progress == null) {
                builder.append("bookProgress == null");
            } else if (!progress.isValid()) {
                int invalidType = progress.getInvalidType();
                if (invalidType != 0) {
                    builder.append("; invalidType=").append(invalidType);
                }
            } else {
                builder.append("null == localBookProgressDao");
            }
            ExceptionHandler.handle("", new UpdateBookProgressException(builder.toString()));
        }
        return RxUtils.createNull(new DTO<RxVoid>()).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------------- 查询 -------------------------------------------------//

    public Observable<DTO<BookProgress>> getProgress(final IBook book) {
        // A book with no stored row gets a new progress from BookProgress.initProgress, which is
        // not saved here, so a successful query always delivers data. Query errors are not caught
        // and reach the subscriber as onError.
        if (book == null || bookProgressDao == null) {
            return RxUtils.createNull(new DTO<BookProgress>()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<BookProgress>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<BookProgress>> emitter) throws Exception {
                List<BookProgress> list = bookProgressDao.queryBuilder().where(BookProgressDao.Properties.BookId.eq(book.getBookId())).list();
                BookProgress progress = null;
                if (ListUtils.isNotEmpty(list)) {
                    progress = list.get(0);
                }
                if (progress == null) {
                    progress = BookProgress.initProgress(book);
                }
                RxUtils.onNextAndComplete(emitter, new DTO<BookProgress>().setData(progress));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取阅读进度的最新进度
     */
    public BookProgress getLocalProgress(LocalBook localBook) {
        // Synchronous on the caller's thread; returns null only for a null book or a missing DAO,
        // otherwise the first stored row for the book id or a fresh unsaved initial progress.
        if (localBook == null || bookProgressDao == null) return null;
        BookProgress progress = null;
        List<BookProgress> list = bookProgressDao.queryBuilder().where(BookProgressDao.Properties.BookId.eq(localBook.getBookId())).list();

        if (ListUtils.isNotEmpty(list)) {
            progress = list.get(0);
        }
        if (progress == null) {
            progress = BookProgress.initProgress(localBook);
        }
        return progress;
    }

    /**
     * 获取阅读进度的最新进度
     */
    public BookProgress getWebProgress(WebBook book) {
        // Same lookup and fallback as getLocalProgress, for a WebBook.
        if (book == null || bookProgressDao == null) return null;
        BookProgress progress = null;
        List<BookProgress> list = bookProgressDao.queryBuilder().where(BookProgressDao.Properties.BookId.eq(book.getBookId())).list();
        if (ListUtils.isNotEmpty(list))
            progress = list.get(0);
        if (progress == null)
            progress = BookProgress.initProgress(book);
        return progress;
    }

    /**
     * Unlike getProgress, delivers null data when no row exists and emits DTO.error(4) instead of
     * onError when the query throws, so syncProgress can choose insert rather than fail.
     */
    private Observable<DTO<BookProgress>> queryProgress(final String bookId) {
        if (bookId == null || bookProgressDao == null) {
            return RxUtils.createNull(new DTO<BookProgress>()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<BookProgress>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<BookProgress>> emitter) throws Exception {
                try {
                    List<BookProgress> list = bookProgressDao.queryBuilder().where(BookProgressDao.Properties.BookId.eq(bookId)).list();
                    BookProgress progress = null;
                    if (list != null && ListUtils.isNotEmpty(list)) {
                        progress = list.get(0);
                    }
                    RxUtils.onNextAndComplete(emitter, new DTO<BookProgress>().setData(progress));
                } catch (Throwable exp) {
                    RxUtils.onNextAndComplete(emitter, DTO.error(4));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
