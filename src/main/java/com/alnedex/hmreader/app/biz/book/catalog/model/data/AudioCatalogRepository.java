/*
 * Finds a book's audio catalog by trying three tiers in turn: a process-wide LruCache, the JSON
 * file store, then the database table. Whichever tier answers, that book's database rows are
 * deleted. A database hit is first copied into the memory cache and the file, so a catalog moves
 * out of the database on its first read. The memory tier is skipped below API level 12, where
 * android.util.LruCache does not exist.
 */
package com.alnedex.hmreader.app.biz.book.catalog.model.data;

import android.annotation.TargetApi;
import android.os.Build;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog.model.cache.AudioCatalogCache;

import java.util.List;

public class AudioCatalogRepository {
    private static AudioCatalogRepository instance;

    /**
     * Creates the single repository lazily under a class lock; the object holds no state of its
     * own.
     */
    public static AudioCatalogRepository getInstance() {
        if (instance == null) {
            synchronized (AudioCatalogRepository.class) {
                if (instance == null) {
                    instance = new AudioCatalogRepository();
                }
            }
        }
        return instance;
    }

    private AudioCatalogRepository() {
    }

    /**
     * Scans the loaded catalog for a matching chapter id. It returns null when the catalog is
     * empty or no chapter matches.
     */
    public AudioChapter findChapter(Book book , int chapterId) {
        List<AudioChapter> catalog = loadCatalog(book);
        if (!ListUtils.isEmpty(catalog)) {
            for (AudioChapter chapter : catalog) {
                if (chapter != null && chapter.getChapterId() == chapterId) {
                    return chapter;
                }
            }
        }
        return null;
    }

    /**
     * Only a Book can reach the file store, so any other IBook gets null.
     */
    public List<AudioChapter> loadCatalog(IBook book) {
        if (!(book instanceof Book)) {
            return null;
        }

        // 1.从LruCache中取
        List<AudioChapter> catalog = getCachedCatalog(book.getBookId());

        if (ListUtils.isNotEmpty(catalog)) {
            //清除旧的数据库的缓存
            AudioChapterStore.getInstance().deleteByBookId(book.getBookId());
            return catalog;
        }

        // 2.从文件里取
        catalog = AudioCatalogFileStore.load((Book) book);
        if (ListUtils.isNotEmpty(catalog)) {
            //清除旧的数据库的缓存
            AudioChapterStore.getInstance().deleteByBookId(book.getBookId());
            cacheCatalog(book.getBookId(), catalog);
            return catalog;
        }

        // 3.从数据库里取
        catalog = AudioChapterStore.getInstance().queryByBookId(book.getBookId());
        if (ListUtils.isNotEmpty(catalog)) {
            cacheCatalog(book.getBookId(), catalog);
            // Saving to the file before deleting the rows leaves a persistent copy once the rows
            // are gone.
            AudioCatalogFileStore.save((Book) book , catalog);
            AudioChapterStore.getInstance().deleteByBookId(book.getBookId());
            return catalog;
        }

        // Reaching here means every tier missed, so the result is the database query's null or
        // empty list.
        return catalog;
    }

    /**
     * Empty lists are never cached, so a later call retries the file and the database.
     */
    public static void cacheCatalog(String bookId, List<AudioChapter> catalog) {
        if (ListUtils.isEmpty(catalog)) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return;
        }
        AudioCatalogMemoryCache.putCatalog(bookId, catalog);
    }

    public static List<AudioChapter> getCachedCatalog(String bookId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return null;
        }
        return AudioCatalogMemoryCache.getCatalog(bookId);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static class AudioCatalogMemoryCache {

        /**
         * The limit is 5 * 1024 * 1024 = 5,242,880 units of AudioCatalogCache's estimated weight,
         * not measured bytes.
         */
        private static AudioCatalogCache cache = new AudioCatalogCache(5 * 1024 * 1024);

        /**
         * The key is the book id unchanged. putCatalog and getCatalog both call this, so any
         * change to the key scheme stays in one place.
         */
        private static String toCacheKey(String bookId) {
            return bookId;
        }

        public static void putCatalog(String bookId, List<AudioChapter> chapters) {
            String cacheKey = toCacheKey(bookId);
            Logging.d("wqsun", "请求音频目录: 加入缓存");
            cache.put(cacheKey, chapters);
        }

        public static List<AudioChapter> getCatalog(String bookId) {
            String cacheKey = toCacheKey(bookId);
            List<AudioChapter> chapters = cache.get(cacheKey);
            if (ListUtils.isNotEmpty(chapters)) {
                Logging.d("wqsun", "请求音频目录: 命中缓存");
            }
            return chapters;
        }
    }
}
