/*
 * Keeps the imported local books of the shelf in the LocalBookDao table, and attaches reading
 * progress from BookProgressRepository to each book it returns. Adds, deletes and the shelf list
 * run on RxJava's single scheduler, so they happen one after another in subscription order.
 * Lookups of one book's info or progress use the io scheduler, and every result is delivered on
 * the main thread. Adding matches books by path, while finding and deleting match by bookId.
 * Database errors inside these methods go to ExceptionHandler or are swallowed, leaving an empty,
 * zero or null result.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.book;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.BookProgressDao;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalBookDao;
import com.alnedex.hmreader.common.db.DaoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository for books imported from the sd card. A row in the table means the book is on the
 * shelf; its reading progress is kept by BookProgressRepository under the same bookId.
 */
public final class LocalBookRepository {

    /**
     * A lazily built singleton. It is rebuilt as long as its DAO is still null.
     */
    private static LocalBookRepository instance;

    private LocalBookDao localBookDao;
    private BookProgressDao bookProgressDao;

    private LocalBookRepository() {
        // With no session yet, both DAOs stay null, and the methods that read them fall back to
        // their empty results.
        DaoSession session = DaoManager.getSession();
        if (null != session) {
            localBookDao = session.getLocalBookDao();
            bookProgressDao = session.getBookProgressDao();
        }
    }

    public static LocalBookRepository getInstance() {
        // Also checking localBookDao lets a later call retry once the database session exists. The
        // re-check under the lock keeps two threads from both building an instance.
        if (instance == null || instance.localBookDao == null) {
            synchronized (LocalBookRepository.class) {
                if (instance == null || instance.localBookDao == null) {
                    instance = new LocalBookRepository();
                }
            }
        }
        return instance;
    }

    //------------------------------------- 添加 -------------------------------------------------//

    /**
     * 添加至书架；已在书架上的书（同一路径）不重复添加，只保存它带来的阅读进度
     */
    public Observable<DTO<RxVoid>> addToShelf(final LocalBook book) {
        return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<RxVoid>> emitter) throws Exception {
                // Wrapped in a one-element list so a single add shares the duplicate and progress
                // handling of insertBooks.
                List<LocalBook> books = new ArrayList<>(1);
                books.add(book);
                insertBooks(books);
                // Emits an empty DTO even when the book was already shelved or the insert failed.
                RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The result holds the number of books added.
     */
    public Observable<DTO<Integer>> addBooks(final List<LocalBook> books) {
        return Observable.create(new ObservableOnSubscribe<DTO<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<Integer>> emitter) throws Exception {
                // For example, three books of which one path is already shelved give 2.
                RxUtils.onNextAndComplete(emitter, new DTO<Integer>().setData(insertBooks(books)));
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private int insertBooks(List<LocalBook> books) {
        int count = 0;
        try {
            if (ListUtils.isNotEmpty(books) && null != localBookDao) {
                for (LocalBook book : books) {
                    // Progress is saved before the path check. Moving it after the continue below
                    // would drop the progress of books already on the shelf.
                    if (book != null && book.getProgress() != null && null != bookProgressDao) {
                        // the progress it comes with (the import's time, the reader's page) replaces the one kept
                        BookProgress progress = (BookProgress) book.getProgress();
                        // Reusing the id of the stored progress row makes insertOrReplace
                        // overwrite that row instead of adding a second one for the book.
                        progress.id = BookProgressRepository.getInstance().getLocalProgress(book).id;
                        bookProgressDao.insertOrReplace(progress);
                    }
                    // Books are matched by path here. A null book is skipped and not counted.
                    if (book == null || null != queryByPath(book.getPath())) {
                        continue;
                    }
                    // An add time of 0 counts as unset and is filled with the current time. That
                    // puts the book first in the newest-first order of listBooks.
                    if (book.getAddTime() == 0) {
                        book.setAddTime(System.currentTimeMillis());
                    }
                    localBookDao.insert(book);
                    // Counts only rows actually inserted. An exception ends the loop and returns
                    // the count reached so far.
                    count++;
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return count;
    }

    //------------------------------------- 删除 -------------------------------------------------//

    public Observable<DTO<RxVoid>> deleteLocalBooks(final List<LocalBook> books) {
        return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<RxVoid>> emitter) throws Exception {
                try {
                    if (ListUtils.isNotEmpty(books) && null != localBookDao) {
                        for (LocalBook book : books) {
                            // Deletion goes by bookId and uses the stored row. Books not on the
                            // shelf are skipped, and progress rows are left in place.
                            LocalBook local = findBook(book);
                            if (local != null) {
                                localBookDao.delete(local);
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                // Emits success even if a delete threw.
                RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------------- 进度 -------------------------------------------------//

    /**
     * 取消置顶：保存书籍当前的阅读进度
     */
    public Observable<DTO<RxVoid>> unpinBook(LocalBook book) {
        // Only the progress is saved, through BookProgressRepository. The book row is not touched.
        return BookProgressRepository.getInstance().saveProgress((BookProgress) book.getProgress());
    }

    /**
     * 从数据库中取出阅读进度，设置到书籍上
     */
    public Observable<LocalBook> syncProgress(final LocalBook book) {
        return Observable.create(new ObservableOnSubscribe<LocalBook>() {
            @Override
            public void subscribe(ObservableEmitter<LocalBook> emitter) throws Exception {
                // Sets the progress on the same book object and emits that object again.
                book.setProgress(BookProgressRepository.getInstance().getLocalProgress(book));
                RxUtils.onNextAndComplete(emitter, book);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------------- 查询 -------------------------------------------------//

    /**
     * 书架上的所有本地书，带阅读进度；查询失败时为空列表
     * (read on the thread of the adds and deletes, so it holds those made before it)
     */
    public Observable<DTO<List<LocalBook>>> listBooks() {
        return Observable.create(new ObservableOnSubscribe<DTO<List<LocalBook>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<LocalBook>>> emitter) throws Exception {
                List<LocalBook> books = null;
                try {
                    if (null != localBookDao) {
                        // Newest add time first.
                        books = localBookDao.queryBuilder().orderDesc(LocalBookDao.Properties.AddTime).list();
                        for (LocalBook book : books) {
                            // Looks up progress once per book, on the single thread.
                            book.setProgress(BookProgressRepository.getInstance().getLocalProgress(book));
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                // A missing DAO and a failed query both end here as an empty list. If the query
                // worked but a progress lookup threw, the whole list is still returned, with
                // progress set only on the books before the failure.
                if (books == null) {
                    books = new ArrayList<>();
                }
                RxUtils.onNextAndComplete(emitter, new DTO<List<LocalBook>>().setData(books));
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DTO<LocalBook>> loadBookInfo(final LocalBook book) {
        return Observable.create(new ObservableOnSubscribe<DTO<LocalBook>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<LocalBook>> emitter) throws Exception {
                // Looks the book up by bookId. A book not on the shelf gives business error -9999
                // rather than an error signal.
                LocalBook local = getBook(book);
                if (local == null) {
                    RxUtils.onNextAndComplete(emitter, new DTO<LocalBook>().setBusiError("-9999", "书架上不存在该书"));
                } else {
                    RxUtils.onNextAndComplete(emitter, new DTO<LocalBook>().setData(local));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 书架上的同一本书（带阅读进度），不在书架上时为null
     */
    public LocalBook getBook(LocalBook book) {
        LocalBook local = findBook(book);
        if (local != null) {
            // Progress is looked up with the stored row, not with the argument.
            local.setProgress(BookProgressRepository.getInstance().getLocalProgress(local));
        }
        return local;
    }

    public boolean isOnShelf(String bookId) {
        try {
            // Any error, including a missing DAO, reads as not on the shelf.
            return localBookDao.queryBuilder().where(LocalBookDao.Properties.BookId.eq(bookId)).count() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public LocalBook queryByPath(String path) {
        try {
            // Takes the first row with this path, if there is one. A missing DAO or a query error
            // gives null.
            return ListUtils.getItem(localBookDao.queryBuilder()
                    .where(LocalBookDao.Properties.Path.eq(path)).list(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private LocalBook findBook(LocalBook book) {
        if (book == null || null == localBookDao) {
            return null;
        }
        try {
            // Takes the first row with the same bookId. Any further rows are ignored.
            return ListUtils.getItem(localBookDao.queryBuilder()
                    .where(LocalBookDao.Properties.BookId.eq(book.getBookId())).list(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
