/*
 * Keeps the catalogs of the three most recently used books in memory, keyed by book id, and never
 * stores empty catalogs.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.cache2;

import android.util.LruCache;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.bean.TextCatalogObj;

public class TextCatalogCache {
    /**
     * With the default sizeOf each entry counts as one, so a fourth book evicts the least recently
     * used one.
     */
    private static final LruCache<String, TextCatalogObj> catalogLruCache = new LruCache<>(3);

    public static void saveCatalog(Book book, TextCatalogObj catalogObj) {
        if (catalogObj == null || catalogObj.mCatalog == null || catalogObj.mCatalog.size() <= 0) {
            return;
        }
        Logging.d("BookRepository", "更新书籍" + book.desc() + "内存目录数据");
        catalogLruCache.put(book.getBookId(), catalogObj);
    }

    public static TextCatalogObj loadCatalog(Book book) {
        // Returns null on a miss or after eviction.
        return catalogLruCache.get(book.getBookId());
    }

}
