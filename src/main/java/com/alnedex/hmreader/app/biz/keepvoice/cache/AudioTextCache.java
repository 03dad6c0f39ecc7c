/*
 * Keeps one process-wide AudioText list in static fields, stamped with the time of the last
 * non-empty setCache call; getCache hands it back for 30 minutes and then discards it, returning
 * null until the next set.
 */
package com.alnedex.hmreader.app.biz.keepvoice.cache;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AudioText;

import java.util.List;

public class AudioTextCache {

    private static List<AudioText> cachedAudioTexts;

    private static long cacheTime;
    
    public static final void setCache(List<AudioText> cache) {
        // Null or empty input is ignored, keeping any earlier list and its timestamp.
        if (!ListUtils.isEmpty(cache)) {
            cachedAudioTexts = cache;
            cacheTime = System.currentTimeMillis();
        }
    }

    public static List<AudioText> getCache() {
        
        if (cachedAudioTexts != null) {
            //如果缓存时间超过30分钟，则废弃缓存
            if (System.currentTimeMillis() - cacheTime >= 1000 * 60 * 30) {
                cachedAudioTexts = null;
            } else {
                return cachedAudioTexts;
            }
        }
        
        return null;
    }
}
