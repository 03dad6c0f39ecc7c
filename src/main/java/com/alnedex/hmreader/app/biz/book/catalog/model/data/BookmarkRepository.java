/*
 * Stores reader bookmarks in the greenDAO Bookmark table and keeps one book's bookmarks at a time
 * in memory, grouped by chapter index. Loading, saving and deleting each return an Observable
 * whose work runs on RxJava's single scheduler and is delivered on the Android main thread. Each
 * of those bodies, and getChapterBookmarks, holds the repository's monitor, so the shared
 * currentBookId and chapterCache are only touched under that lock. Every operation first calls
 * cacheBookmarks, which rebuilds the cache when the book changes, and then updates the cache and
 * the table side by side.
 */
package com.alnedex.hmreader.app.biz.book.catalog.model.data;

import android.util.SparseArray;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.BookmarkDao;
import com.alnedex.hmreader.common.db.DaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 书签仓库
 */
public class BookmarkRepository {

    /**
     * A fresh instance replaces this one whenever it is missing or its DAO is null.
     */
    private static BookmarkRepository instance;

    private BookmarkDao bookmarkDao;

    /**
     * The book whose bookmarks chapterCache currently holds; it is null after a failed load.
     */
    private String currentBookId;

    /**
     * Maps each chapter index to that chapter's bookmarks, for currentBookId only. It is null
     * until a load succeeds and again after a load fails.
     */
    private SparseArray<List<Bookmark>> chapterCache;

    public static final BookmarkRepository getInstance() {
        if (instance == null || instance.bookmarkDao == null) {
            synchronized (BookmarkRepository.class) {
                if (instance == null || instance.bookmarkDao == null) {
                    instance = new BookmarkRepository();
                }
            }
        }
        return instance;
    }

    private BookmarkRepository() {
        // The DAO is taken from the session once. If it ends up null, getInstance builds a new
        // repository on the next call.
        bookmarkDao = DaoManager.getSession().getBookmarkDao();
    }

    public Observable<List<Bookmark>> loadBookmarks(final String bookId) {
        return Observable.create(new ObservableOnSubscribe<List<Bookmark>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Bookmark>> emitter) throws Exception {
                // This locks the repository, so it serializes against the other methods and
                // against getChapterBookmarks.
                synchronized (BookmarkRepository.this) {
                    // A blank id emits an empty list without touching the cache.
                    if (StringUtils.isBlank(bookId)) {
                        RxUtils.onNextAndComplete(emitter, new ArrayList<Bookmark>());
                        return;
                    }

                    cacheBookmarks(bookId);
                    // With a cache, the result is the flattened cache. Only when loading the cache
                    // failed does the method query the table directly, sorted by chapter index.
                    if (chapterCache != null) {
                        List<Bookmark> bookmarks = flattenCache(chapterCache);
                        RxUtils.onNextAndComplete(emitter, bookmarks);
                    } else {
                        WhereCondition whereProperty = BookmarkDao.Properties.BookId.eq(bookId);
                        try {
                            List<Bookmark> list = bookmarkDao.queryBuilder()
                                    .where(whereProperty)
                                    .orderAsc(BookmarkDao.Properties.ChapterIndex)
                                    .list();
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            RxUtils.onNextAndComplete(emitter, list);
                        } catch (Exception e) {
                            RxUtils.onError(emitter, e);
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<RxVoid> saveBookmark(final Bookmark bookmark) {
        if (bookmark == null) {
            return RxUtils.createNull(RxVoid.getInstance());
        }

        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                synchronized (BookmarkRepository.this) {
                    // The add time is stamped when the subscription runs, not when saveBookmark is
                    // called.
                    bookmark.setAddTime(System.currentTimeMillis());
                    cacheBookmarks(bookmark.getBookId());
                    if (chapterCache != null) {
                        List<Bookmark> bookmarks = chapterCache.get(bookmark.getChapterIndex());
                        if (bookmarks == null) {
                            bookmarks = new LinkedList<>();
                            chapterCache.put(bookmark.getChapterIndex(), bookmarks);
                        }
                        // A new bookmark goes to the front of its chapter list, so within a
                        // chapter the cache holds the newest saves first.
                        bookmarks.add(0, bookmark);
                    }
                    try {
                        // The cache is updated before the insert, and the emitter completes even
                        // if the insert throws.
                        bookmarkDao.insert(bookmark);
                    } catch (Exception e) {
                    }
                    RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes one chapter's bookmarks whose offset lies in the half-open range from startOffset up
     * to endOffset, and emits the rows removed from the table.
     */
    public Observable<List<Bookmark>> deleteBookmarks(final String bookId , final int chapterIndex , final int startOffset , final int endOffset) {
        return Observable.create(new ObservableOnSubscribe<List<Bookmark>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Bookmark>> emitter) throws Exception {
                synchronized (BookmarkRepository.this) {
                    try {
                        cacheBookmarks(bookId);
                        List<Bookmark> bookmarks = null;
                        if (chapterCache != null) {
                            bookmarks = chapterCache.get(chapterIndex);
                            removeInRange(bookmarks, bookId, startOffset, endOffset);
                        }

                        // The query uses between(startOffset, endOffset - 1). On integer offsets
                        // this matches the same half-open range that removeInRange uses: with 100
                        // and 200, both cover offsets 100 through 199.
                        List<Bookmark> deleteList = bookmarkDao.queryBuilder().where(
                                BookmarkDao.Properties.BookId.eq(bookId),
                                BookmarkDao.Properties.ChapterIndex.eq(chapterIndex),
                                BookmarkDao.Properties.Offset.between(startOffset, endOffset - 1)).list();

                        if(deleteList == null) {
                            deleteList = new ArrayList<>();
                        }

                        if(ListUtils.isNotEmpty(deleteList)) {
                            bookmarkDao.deleteInTx(deleteList);
                        }

                        // The emitted list is the table rows that were found, or an empty list
                        // when nothing matched.
                        RxUtils.onNextAndComplete(emitter, deleteList);
                    } catch (Exception e) {
                        RxUtils.onError(emitter, e);
                    }
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reloads only when the book differs or no cache exists, so repeated calls for the same book
     * reuse memory. A load error clears both fields, which makes the next call try again and sends
     * loadBookmarks to its direct query.
     */
    private void cacheBookmarks(String bookId) {
        if (!bookId.equals(currentBookId) || chapterCache == null) {
            try {
                currentBookId = bookId;
                List<Bookmark> list = bookmarkDao.queryBuilder()
                        .where(BookmarkDao.Properties.BookId.eq(bookId))
                        .list();
                chapterCache = new SparseArray<>();
                for (Bookmark b : list) {
                    int chapterIndex = b.getChapterIndex();
                    List<Bookmark> chapterList = chapterCache.get(chapterIndex);
                    if (chapterList == null) {
                        chapterList = new LinkedList<Bookmark>();
                        chapterCache.put(chapterIndex, chapterList);
                    }
                    chapterList.add(b);
                }
            } catch (Exception e) {
                currentBookId = null;
                chapterCache = null;
            }
        }
    }

    /**
     * The predicate matches this book's bookmarks with startOffset <= offset < endOffset. Null
     * bookmarks never match, and a null bookId skips the call entirely.
     */
    private void removeInRange(List<Bookmark> bookmarks , final String bookId , final int startOffset , final int endOffset) {
        if (bookId != null) {
            ListUtils.removeCheck(bookmarks, new ListUtils.Check2() {
                @Override
                public boolean check(Object obj) {
                    Bookmark bookmark = (Bookmark) obj;
                    if (bookmark != null) {
                        int offset = bookmark.getOffset();
                        return bookId.equals(bookmark.getBookId()) && (offset >= startOffset && offset < endOffset);
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Joins the per-chapter lists and sorts them by chapter index. Collections.sort is stable, so
     * each chapter keeps its cached order, newest saves first. An empty or null cache yields a new
     * empty list.
     */
    private List<Bookmark> flattenCache(SparseArray<List<Bookmark>> cache) {
        List<Bookmark> bookmarks;
        if (cache != null && cache.size() != 0) {
            int size = cache.size();
            bookmarks = new ArrayList<>();
            for (int index = 0; index < size; index++) {
                bookmarks.addAll(cache.valueAt(index));
            }

            try {
                //排序
                Collections.sort(bookmarks, new Comparator<Bookmark>() {
                    @Override
                    public int compare(Bookmark o1, Bookmark o2) {
                        return compareByChapter(o1, o2);
                    }

                    // Bookmarks in the same chapter compare equal, which lets the stable sort keep
                    // their relative order.
                    public int compareByChapter(Bookmark b1, Bookmark b2) {
                        if (b1 == b2 || b1.getChapterIndex() == b2.getChapterIndex()) {
                            return 0;
                        }
                        return b1.getChapterIndex() > b2.getChapterIndex() ? 1 : -1;
                    }
                });
            } catch (Exception e) {
            }
        } else {
            bookmarks = new ArrayList<>();
        }
        return bookmarks;
    }

    /**
     * Runs synchronously on the caller's thread but takes the same lock as the Observable bodies.
     * It returns a copy, so callers can change the list without altering the cache. The result is
     * empty when the chapter has no bookmarks or the cache could not load.
     */
    public List<Bookmark> getChapterBookmarks(String bookId, int index) {
        synchronized (this) {
            cacheBookmarks(bookId);
            List<Bookmark> list = null;
            if (chapterCache != null) {
                List<Bookmark> noteList = chapterCache.get(index);
                if (noteList != null) {
                    list = new ArrayList<>(noteList);
                } else {
                    list = new ArrayList<>();
                }
            } else {
                list = new ArrayList<>();
            }
            return list;
        }
    }
}
