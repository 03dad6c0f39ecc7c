/*
 * Process-wide, static in-memory caches for book catalogs and text chapters, each backed by an LRU
 * cache. Every operation first checks for API level HONEYCOMB_MR1 or later; on older devices saves
 * and clears do nothing and loads return null. Catalogs are keyed by book id, and chapters by book
 * id and chapter id joined with a colon.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.cache2;

import android.annotation.TargetApi;
import android.os.Build;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.catalog.cache.memory.CatalogLruCache;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.cache.memory.ChapterLruCache;

public class CatalogCache<T extends ICatalogItem> {
    public static void clearCatalog(String bookId) {
        // Removes only this book's catalog; cached chapters of the book stay.
        if (isCacheSupported()) {
            MemoryCatalogCache.removeCatalog(bookId);
        }
    }

    public static void saveCatalog(IBook book, ICatalog catalog) {
        // Null or empty catalogs are never stored, so later loads fall through to slower sources
        // instead of getting an empty hit.
        if (catalog == null || catalog.size() <= 0 || !isCacheSupported()) {
            return;
        }
        Logging.d("BookRepository", "更新书籍" + book.desc() + "内存目录数据");
        MemoryCatalogCache.putCatalog(book.getBookId(), catalog);
    }

    public static <T extends ICatalogItem> ICatalog<T> loadCatalog(IBook book) {
        // Unchecked: the raw cached ICatalog is returned as ICatalog<T> for whatever T the caller
        // asks for.
        return isCacheSupported() ? MemoryCatalogCache.getCatalog(book.getBookId()) : null;
    }

    /**
     * Cache章节
     */
    public static void clearAll() {
        // Evicts every cached chapter but leaves the catalog cache untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            ChapterCache.clearChapters();
        }
    }

    public static void saveChapter(String bookId, String chapterId, TextChapter chapter) {
        // Chapters that are null or have blank content are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
                && chapter != null
                && !StringUtils.isBlank(chapter.content())) {
            ChapterCache.putChapter(bookId, chapterId, chapter);
        }
    }

    public static TextChapter loadChapter(String bookId, String relateId) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? ChapterCache.getChapter(bookId, relateId) : null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static class ChapterCache {
        /**
         * Constructed with 1024*1024*2 = 2,097,152 as its maximum size, in whatever unit
         * ChapterLruCache measures.
         */
        private static final ChapterLruCache chapterLruCache
                = new ChapterLruCache(1024 * 1024 * 2);

        private static String toKey(String bookId, String relateId) {
            // For example, book "b1" and chapter "c7" give the key "b1:c7".
            return bookId + ":" + relateId;
        }

        public static void putChapter(String bookId, String relateId, TextChapter chapter) {
            String key = toKey(bookId, relateId);
            Logging.d("jdoe", "请求章节: " + "加入缓存");
            chapterLruCache.put(key, chapter);
        }

        public static TextChapter getChapter(String bookId, String relateId) {
            String key = toKey(bookId, relateId);
            TextChapter ret = (TextChapter) chapterLruCache.get(key);
            if (ret != null) {
                Logging.d("jdoe", "请求章节: " + "命中缓存");
            }
            return ret;
        }

        public static void clearChapters() {
            // Any error from evictAll is swallowed, so clearAll never throws to its caller.
            try {
                chapterLruCache.evictAll();
            } catch (Throwable t) {
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static class MemoryCatalogCache {
        /**
         * Constructed with 1024*1024*5 = 5,242,880 as its maximum size.
         */
        private static CatalogLruCache catalogLruCache
                = new CatalogLruCache(1024 * 1024 * 5);

        private static String toKey(String bookId) {
            return bookId;
        }

        public static void putCatalog(String bookId, ICatalog catalog) {
            String key = toKey(bookId);
            Logging.d("jdoe", "请求目录: " + "加入缓存");
            catalogLruCache.put(key, catalog);
        }

        public static ICatalog getCatalog(String bookId) {
            String key = toKey(bookId);
            ICatalog ret = (ICatalog) catalogLruCache.get(key);
            // Only non-empty hits are logged, but ret is returned either way, including a catalog
            // with an empty list.
            if (ret != null && ListUtils.isNotEmpty(ret.getCatalog())) {
                Logging.d("jdoe", "请求目录: " + "命中缓存");
            }
            return ret;
        }

        public static void removeCatalog(String bookId) {
            String key = toKey(bookId);
            catalogLruCache.remove(key);
        }
    }

    private static boolean isCacheSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
