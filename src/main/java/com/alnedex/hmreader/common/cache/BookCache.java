/*
 * Caches opened EPUB books and their item readers in two process-wide LRU maps keyed by file path.
 * Each public lookup first creates the maps if needed, then looks up the book. On a miss it gets a
 * reader from openReader, which caches readers by path too, and wraps path and reader in a
 * StreamEPubBook. clearCaches evicts and drops both maps, so the next call builds fresh ones.
 */
package com.alnedex.hmreader.common.cache;

import android.util.LruCache;

import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.epub.stream.IEPubItemReader;
import com.iflytek.epub.stream.unzip.android.AndroidZipReader;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.shelf.impl.EPubZipReader;

public class BookCache {

    /**
     * Holds at most 3 books; android.util.LruCache counts each entry as size 1 unless sizeOf is
     * overridden.
     */
    private static LruCache<String, StreamEPubBook> bookCache;
    /**
     * Holds at most 10 readers, so a reader can outlive its book's entry in bookCache and be
     * reused when that path is opened again.
     */
    private static LruCache<String, IEPubItemReader> readerCache;

    /**
     * Every public lookup calls this first because clearCaches sets both fields back to null.
     */
    private static final void initCaches() {
        if (null == bookCache) {
            synchronized (BookCache.class) {
                if (null == bookCache) {
                    bookCache = new LruCache<>(3);
                }
            }
        }
        if (null == readerCache) {
            synchronized (BookCache.class) {
                if (null == readerCache) {
                    readerCache = new LruCache<>(10);
                }
            }
        }
    }

    /**
     * Readers are keyed by path alone, so fileType and bookId matter only the first time a path is
     * seen; later calls return the cached reader whatever type they pass. Type -1 gives an
     * AndroidZipReader, 1 and 2 an EPubZipReader with second argument 0 or 1, and any other value
     * throws.
     */
    private static final IEPubItemReader openReader(String path, int fileType, String bookId) {
        initCaches();

        IEPubItemReader reader = readerCache.get(path);

        if (null == reader) {
            switch (fileType) {
                case -1:
                    reader = new AndroidZipReader();
                    break;
                case 1:
                    reader = new EPubZipReader(bookId, 0);
                    break;
                case 2:
                    reader = new EPubZipReader(bookId, 1);
                    break;
                default:
                    throw new RuntimeException("书籍类型错误：既不是本地的，也不是在线的: " + fileType);
            }
            readerCache.put(path, reader);
        }

        return reader;
    }

    public static final StreamEPubBook getBook(String path) {
        initCaches();

        StreamEPubBook book = bookCache.get(path);
        if (null == book) {
            synchronized (BookCache.class) {
                // Looked up again under the lock so a book that another thread built after the
                // first check is reused.
                book = bookCache.get(path);
                if (null == book) {
                    IEPubItemReader reader = openReader(path, -1, null);
                    book = new StreamEPubBook(path, reader);
                    bookCache.put(path, book);
                }
            }
        }

        return book;
    }

    public static final StreamEPubBook openBook(Book sysBook, String path, boolean networkBook) {
        initCaches();

        StreamEPubBook book = bookCache.get(path);

        if (null == book) {
            synchronized (BookCache.class) {
                book = bookCache.get(path);
                if (null == book) {
                    // networkBook true maps to reader type 2, false to type 1.
                    IEPubItemReader reader = openReader(path, networkBook ? 2 : 1, sysBook.getBookId() );
                    book = new StreamEPubBook(path, reader);
                    bookCache.put(path, book);
                }
            }
        }

        return book;
    }

    public static final StreamEPubBook getCachedBook(String path, boolean force) {
        initCaches();

        StreamEPubBook book = bookCache.get(path);
        // A forced miss builds a book but does not store it in bookCache, so each such call makes
        // a new StreamEPubBook; its reader still goes through openReader's cache.
        if (null == book && force) {
            IEPubItemReader reader = openReader(path, -1, null );
            book = new StreamEPubBook(path, reader);
        }

        return book;
    }

    public static final void clearCaches() {
        synchronized (BookCache.class) {
            if (null != bookCache) {
                try {
                    bookCache.evictAll();
                } catch (Throwable ignore) {
                }
                bookCache = null;
            }
            if (null != readerCache) {
                try {
                    readerCache.evictAll();
                } catch (Throwable ignore) {
                }
                readerCache = null;
            }
        }
    }
}
