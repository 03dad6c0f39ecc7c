/*
 * Process-wide LRU caches that let ChapterBase reuse pagination and chapter-title layout across
 * chapter objects. Pagination results are keyed by book id, chapter id and the page config's start
 * index, end index, text size and text. Title lines are keyed by title, font face id and page
 * width and height. Every get and put runs inside a catch-all, so a failure shows up as a miss or
 * a dropped entry rather than an exception, and empty results are never stored. In debug builds
 * each lookup logs the running hit rate of its cache.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.util.LruCache;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.converter.bean.HMChapterNameLines;
import com.alnedex.hmreader.pagination.PageConfig;
import com.alnedex.hmreader.pagination.TextPage;

public class TextPageCache {

    /**
     * Holds up to 5 paginated chapters. LruCache with the default sizeOf counts entries, so the
     * sixth insert evicts the least recently used one.
     */
    private static final LruCache<String, TextPage> streamCache = new LruCache<>(5);

    /**
     * Holds up to 15 title layouts, counted per entry.
     */
    private static final LruCache<String, HMChapterNameLines> chapterNameCache = new LruCache<>(15);

    /**
     * Example: book "b1", chapter 7, indices 0 and 120, size 36 and text "x" give
     * "b1:7:0x120:36:x". A null config text is written as empty.
     */
    private static final String buildStreamKey(String bookId, int chapterId, PageConfig pageConfig) {
        String text = StringUtils.ifNull(pageConfig.text, "");
        StringBuilder builder = new StringBuilder();
        builder.append(bookId)
                .append(":")
                .append(chapterId)
                .append(":")
                .append(pageConfig.startIndex)
                .append("x")
                .append(pageConfig.endIndex)
                .append(":")
                .append(pageConfig.textSize)
                .append(":")
                .append(text);
        return builder.toString();
    }

    /**
     * Lookup uses the config the caller is about to apply, while putCachedStream keys by the
     * config stored on the TextPage. A hit needs both configs to produce the same key.
     */
    public static final TextPage getCachedStream(String bookId, int chapterId, PageConfig pageConfig) {
        try {
            String key = buildStreamKey(bookId, chapterId, pageConfig);
            TextPage textPage = streamCache.get(key);
            if (textPage != null) {
                Logging.d("HMTextPageCache", "HMTextStream: 命中缓存");
            }
            logCacheHitRate("Stream", streamCache);
            return textPage;
        } catch (Throwable ignore) {
            return null;
        }
    }

    public static final void putCachedStream(String bookId, int chapterId, TextPage textPage) {
        // Results without a config or without lines are not cached.
        if (textPage == null || textPage.config == null || ListUtils.isEmpty(textPage.lines)) {
            return;
        }
        try {
            String key = buildStreamKey(bookId, chapterId, textPage.config);
            streamCache.put(key, textPage);
        } catch (Throwable ignore) {
        }
    }

    //构造章节名缓存key
    private static final String buildChapterNameKey(String chapterName, int width, int height, String fontId) {
        StringBuilder builder = new StringBuilder();
        builder.append(chapterName)
                .append(":")
                .append(fontId)
                .append(":")
                .append(width)
                .append("x")
                .append(height);

        return builder.toString();
    }

    public static final HMChapterNameLines getCachedChapterNameLines(String chapterName, int width, int height, String fontId) {
        // A null font id is keyed as an empty string, matching putCachedChapterNameLines.
        fontId = StringUtils.ifNull(fontId, "");
        try {
            String key = buildChapterNameKey(chapterName, width, height, fontId);
            // The rate is logged before this lookup, so it reflects counts up to the previous
            // request.
            logCacheHitRate("ChapterName", chapterNameCache);
            return chapterNameCache.get(key);
        } catch (Throwable ignore) {
        }
        return null;
    }

    public static final void putCachedChapterNameLines(String chapterName, int width, int height, String fontId, HMChapterNameLines chapterNameLines) {
        if (HMChapterNameLines.isEmpty(chapterNameLines)) {
            return;
        }
        fontId = StringUtils.ifNull(fontId, "");
        try {
            String key = buildChapterNameKey(chapterName, width, height, fontId);
            chapterNameCache.put(key, chapterNameLines);
        } catch (Throwable ignore) {
        }
    }

    private static void logCacheHitRate(String tag, LruCache cache) {
        if (IflyHelper.isDebug()) {
            StringBuilder builder = new StringBuilder();
            int hits = cache.hitCount();
            int misses = cache.missCount();
            int totalRequest = hits + misses;
            if (totalRequest > 0) {
                // Integer percentage rounded down: 2 hits out of 3 requests logs 66%.
                int rate = hits * 100 / totalRequest;
                builder.append(tag)
                        .append("缓存命中率：")
                        .append(rate)
                        .append("%");
                Logging.d("HMTextPageCache", builder.toString());
            }
        }
    }

}
