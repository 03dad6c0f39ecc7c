package com.alnedex.hmreader.app.biz.shelf.repository.book;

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

import io.reactivex.c_2;
import io.reactivex.e_2;

import java.util.List;

/**
 * Repository for per-book reading progress rows, looked up by bookId.
 */
public final class BookProgressRepository {
    //------------------------------------- 单例 -------------------------------------------------//

    private static BookProgressRepository instance;

    public static BookProgressRepository getInstance() {
        // No second check inside the lock, so two threads racing here can each build an instance;
        // the last one assigned wins.
        if (instance == null || instance.bookProgressDao == null) {
            synchronized (BookProgressRepository.class) {
                instance = new BookProgressRepository();
            }
        }
        return instance;
    }

    private BookProgressRepository() {
        DaoSession session = DaoManager.getSession();
        if (null != session) {
            bookProgressDao = session.getBookProgressDao();
        }
    }

    //------------------------------------- 数据 -------------------------------------------------//

    private BookProgressDao bookProgressDao;

    //------------------------------------- 保存/删除 --------------------------------------------//

    public c_2<DTO<RxVoid>> saveProgress(final BookProgress progress) {
        if (progress != null && bookProgressDao != null) {
            return c_2.a(new e_2<DTO<RxVoid>>() {
                @Override
                public void subscribe(final io.reactivex.d_2<DTO<RxVoid>> emitter) throws Exception {
                    try {
                        bookProgressDao.insert(progress);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
                }
            }).b(io.reactivex.e.a_2.c())
                    .a(io.reactivex.android.b.a_2.a());
        }
        return RxUtils.createNull(new DTO<RxVoid>()).b(io.reactivex.e.a_2.c())
                .a(io.reactivex.android.b.a_2.a());
    }

    public c_2<DTO<RxVoid>> deleteProgress(final BookProgress progress) {
        if (progress != null && bookProgressDao != null) {
            return c_2.a(new e_2<DTO<RxVoid>>() {
                @Override
                public void subscribe(final io.reactivex.d_2<DTO<RxVoid>> emitter) throws Exception {
                    try {
                        bookProgressDao.delete(progress);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
                }
            }).b(io.reactivex.e.a_2.c())
                    .a(io.reactivex.android.b.a_2.a());
        }
        return RxUtils.createNull(new DTO<RxVoid>()).b(io.reactivex.e.a_2.c())
                .a(io.reactivex.android.b.a_2.a());
    }

    //------------------------------------- 同步阅读进度 -----------------------------------------//

    /**
     * 插入或更新书籍进度信息
     */
    public c_2<DTO<RxVoid>> syncProgress(final BookProgress progress) {
        // Upsert by bookId. When a stored row exists, its primary key is copied onto the given
        // progress so that update overwrites that row.
        if (progress != null && progress.isValid() && bookProgressDao != null) {
            return queryProgress(progress.getBookId()).a(new io.reactivex.b.e<DTO<BookProgress>, io.reactivex.f<DTO<RxVoid>>>() {
                @Override
                public io.reactivex.f<DTO<RxVoid>> apply(DTO<BookProgress> result) throws Exception {
                    try {
                        // A failed query result also falls through to insert, which may add a
                        // second row for the same bookId.
                        if (result.success() && result.data != null) {
                            progress.id = result.data.id;
                            bookProgressDao.update(progress);
                        } else {
                            bookProgressDao.insert(progress);
                        }
                    } catch (Throwable exp) {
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
                        // Write failures are reported with the progress fields but are not passed
                        // on; the stream still emits a success DTO.
                        ExceptionHandler.handleWithTag("", new UpdateBookProgressException(builder.toString(), exp));
                    }
                    return c_2.b(new DTO<RxVoid>());
                }
            }).b(io.reactivex.e.a_2.c())
                    .a(io.reactivex.android.b.a_2.a());
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("更新书籍进度失败：");
            if (progress == null) {
                builder.append("bookProgress == null");
            } else if (!progress.isValid()) {
                int invalidType = progress.getInvalidType();
                // An invalidType of 0 adds no detail, so the message is just the prefix.
                if (invalidType != 0) {
                    builder.append("; invalidType=").append(invalidType);
                }
            } else {
                builder.append("null == localBookProgressDao");
            }
            ExceptionHandler.handleWithTag("", new UpdateBookProgressException(builder.toString()));
        }
        // Reached only on the invalid-input path.
        return RxUtils.createNull(new DTO<RxVoid>()).b(io.reactivex.e.a_2.c())
                .a(io.reactivex.android.b.a_2.a());
    }

    //------------------------------------- 查询 -------------------------------------------------//

    public c_2<DTO<BookProgress>> getProgress(final IBook book) {
        // Unlike the write methods, reads run on a different scheduler from the writes.
        if (book == null || bookProgressDao == null) {
            return RxUtils.createNull(new DTO<BookProgress>()).b(io.reactivex.e.a_2.a())
                    .a(io.reactivex.android.b.a_2.a());
        }
        return c_2.a(new e_2<DTO<BookProgress>>() {
            @Override
            public void subscribe(io.reactivex.d_2<DTO<BookProgress>> emitter) throws Exception {
                // Query exceptions are not caught here, so they reach the subscriber as onError.
                List<BookProgress> list = bookProgressDao.queryBuilder().where(BookProgressDao.Properties.BookId.eq(book.getBookId())).list();
                BookProgress progress = null;
                if (ListUtils.isNotEmpty(list)) {
                    progress = list.get(0);
                }
                if (progress == null) {
                    // When no row is stored, a fresh progress is built from the book, so a
                    // successful emission never carries null data.
                    progress = BookProgress.initProgress(book);
                }
                RxUtils.onNextAndComplete(emitter, new DTO<BookProgress>().setData(progress));
            }
        }).b(io.reactivex.e.a_2.a())
                .a(io.reactivex.android.b.a_2.a());
    }

    /**
     * 获取阅读进度的最新进度
     */
    public BookProgress getLocalProgress(LocalBook localBook) {
        // Runs synchronously on the calling thread. Returns null only for a null book or a missing
        // DAO.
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
        if (book == null || bookProgressDao == null) return null;
        BookProgress progress = null;
        List<BookProgress> list = bookProgressDao.queryBuilder().where(BookProgressDao.Properties.BookId.eq(book.getBookId())).list();
        if (ListUtils.isNotEmpty(list))
            progress = list.get(0);
        if (progress == null)
            progress = BookProgress.initProgress(book);
        return progress;
    }

    private c_2<DTO<BookProgress>> queryProgress(final String bookId) {
        if (bookId == null || bookProgressDao == null) {
            return RxUtils.createNull(new DTO<BookProgress>()).b(io.reactivex.e.a_2.a())
                    .a(io.reactivex.android.b.a_2.a());
        }
        return c_2.a(new e_2<DTO<BookProgress>>() {
            @Override
            public void subscribe(io.reactivex.d_2<DTO<BookProgress>> emitter) throws Exception {
                try {
                    List<BookProgress> list = bookProgressDao.queryBuilder().where(BookProgressDao.Properties.BookId.eq(bookId)).list();
                    BookProgress progress = null;
                    if (list != null && ListUtils.isNotEmpty(list)) {
                        progress = list.get(0);
                    }
                    RxUtils.onNextAndComplete(emitter, new DTO<BookProgress>().setData(progress));
                } catch (Throwable exp) {
                    // Any query failure becomes an error DTO, which syncProgress treats as "not
                    // found" and inserts.
                    RxUtils.onNextAndComplete(emitter, DTO.error(4));
                }
            }
        }).b(io.reactivex.e.a_2.a())
                .a(io.reactivex.android.b.a_2.a());
    }

}
