/*
 * Holds parsed text chapters in an Android LruCache keyed by string, and weighs each entry by its
 * content length, so the cache limits the total amount of text held rather than the number of
 * chapters.
 */
package com.alnedex.hmreader.app.biz.book.reading.cache.memory;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.util.LruCache;

import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

/**
 * 书章节缓存类
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ChapterLruCache extends LruCache<String, TextChapter> {

    @Override
    protected int sizeOf(String key, TextChapter value) {
        return sizeOfChapter(key, value);
    }

    public ChapterLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * A null chapter or null content falls back to LruCache's default weight of 1. Otherwise the
     * weight is three per character, so a 1,000-character chapter counts 3,000 units against
     * maxSize.
     */
    protected int sizeOfChapter(String key, TextChapter chapter) {
        String content = chapter == null ? null : chapter.content();
        if (content == null) {
            return super.sizeOf(key, chapter);
        } else {
            // size is estimated from the content length
            int size = content.length() * 3;
            Log.d("memtrace", "章节内存大小:" + size);
            return size;
        }
    }
}
