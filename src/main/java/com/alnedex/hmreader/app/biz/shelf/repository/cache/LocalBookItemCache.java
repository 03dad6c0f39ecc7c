/*
 * An LRU cache of LocalBookItem lists keyed by string, used through static methods on a lazily
 * created singleton. Entries are weighed by estimateSize rather than counted. The least recently
 * used lists are evicted once the total passes the budget.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.cache;

import android.util.LruCache;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;

import java.util.List;

public class LocalBookItemCache extends LruCache<String, List<LocalBookItem>> {

    private static LocalBookItemCache instance;

    public LocalBookItemCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, List<LocalBookItem> localBookItems) {
        return estimateSize(key, localBookItems);
    }

    /**
     * 估算缓存对应的内存大小
     */
    protected int estimateSize(String key, List<LocalBookItem> localBookItems) {
        // Adds the key length, 4 per list slot and, for each non-null item, 8 plus its string
        // lengths (name counted three times) and fixed allowances. E.g. lengths modify 10, path
        // 20, name 5, size 4 and spell 5 give 4+8+10+20+15+8+4+5+16 = 90 for that item. The total
        // is clamped to at least 1, so every entry uses some of the budget.
        int size = 0;
        size += StringUtils.length(key);
        if (ListUtils.isNotEmpty(localBookItems)) {
            for (LocalBookItem item : localBookItems) {
                size += 4;
                if (item != null) {
                    size += 8;
                    size += StringUtils.length(item.getFileModifyStr())
                            + StringUtils.length(item.getFilePath())
                            + StringUtils.length(item.getFileName()) * 3
                            + 8
                            + StringUtils.length(item.getFileSizeStr());
                    size += StringUtils.length(item.getFileNameSpell()) + 4 + 4 + 4 + 4;
                }
            }
        }
        if (size < 1) {
            size = 1;
        }
        return size;
    }

    private static LocalBookItemCache getInstance() {
        if (instance == null) {
            synchronized (LocalBookItemCache.class) {
                if (instance == null) {
                    // The budget of 5,242,880 is in estimateSize units, not measured bytes.
                    instance = new LocalBookItemCache(5 * 1024 * 1024);
                }
            }
        }
        return instance;
    }

    public static void cacheItems(String key, List<LocalBookItem> bookItemList) {
        getInstance().put(key, bookItemList);
    }

    public static List<LocalBookItem> getItems(String key) {
        return getInstance().get(key);
    }

    public static void clearCache() {
        try {
            // Anything thrown during eviction is ignored, so clearing never fails for the caller.
            getInstance().evictAll();
        } catch (Throwable throwable) {

        }
    }
}
