/*
 * Weighs each cached list of audio chapters by estimated string lengths, so the cache limit
 * applies to approximate memory instead of to the number of entries.
 */
package com.alnedex.hmreader.app.biz.book.catalog.model.cache;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.util.LruCache;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class AudioCatalogCache extends LruCache<String , List<AudioChapter>> {

    public AudioCatalogCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, List<AudioChapter> value) {
        return estimateSize(key , value);
    }

    /**
     * Null chapters are skipped. Each other chapter counts its audio URL length, three times its
     * name length, its lyric URL length, and 12, so lengths of 40, 5 and 30 weigh 97.
     */
    protected int estimateSize(String key, List<AudioChapter> chapters) {
        int size = 0;
        if (ListUtils.isEmpty(chapters)) {
            // An empty or null list takes LruCache's default weight of one entry.
            size = super.sizeOf(key , chapters);
        } else {
            for (AudioChapter ch : chapters) {
                if (ch == null) {
                    continue;
                }
                size += StringUtils.length(ch.getAudioUrl())
                        + StringUtils.length(ch.getName()) * 3
                        + StringUtils.length(ch.getLrcUrl())
                        + 12;
            }
            Log.d("lmzhao" , "目录内存大小" + size);
        }
        return size;
    }
}
