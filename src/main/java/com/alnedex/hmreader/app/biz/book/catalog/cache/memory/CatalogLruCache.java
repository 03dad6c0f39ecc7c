/*
 * Limits an in-memory catalog cache by an estimated character weight for each catalog instead of
 * by entry count, so the LruCache maximum is a budget measured in those estimated units.
 */
package com.alnedex.hmreader.app.biz.book.catalog.cache.memory;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.util.LruCache;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class CatalogLruCache extends LruCache<String , ICatalog> {

    public CatalogLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, ICatalog value) {
        return estimateSize(key , value);
    }

    /**
     * Each non-null item weighs three times its name length, plus its chapter index length, plus
     * 12. A name of 10 characters and an index of 3 give 45.
     */
    protected int estimateSize(String key, ICatalog catalog) {
        int size = 0;
        if (catalog != null && catalog.size() > 0) {
            for (int index = 0; index < catalog.size(); index++) {
                ICatalogItem item = catalog.get(index);
                if (item != null) {
                    size += StringUtils.length(item.getName()) * 3
                            + StringUtils.length(item.getChapterIndex())
                            + 12;
                }
            }
            Log.d("lmzhao" , "目录内存大小" + size);
        } else {
            // A null or empty catalog falls back to LruCache's default weight of one.
            size = super.sizeOf(key, catalog);
        }
        return size;
    }
}
