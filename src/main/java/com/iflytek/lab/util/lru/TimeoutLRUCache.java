/*
 * An LruCache of TimeoutObject wrappers that drops expired entries on every trim, before the usual
 * least-recently-used eviction.
 */
package com.iflytek.lab.util.lru;

import android.util.LruCache;

import java.util.Map;
import java.util.Set;

/**
 * 实现了一个过期的LRU
 * LRU：最少最近使用
 */

public class TimeoutLRUCache<K, V> extends LruCache<K, TimeoutObject<V>> {
    public TimeoutLRUCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public void trimToSize(int maxSize) {
        // Expired entries are removed first, so fewer live entries need to be evicted to reach the
        // size limit.
        removeTimeoutValues();
        super.trimToSize(maxSize);
    }

    public void removeTimeoutValues() {
        // The loop iterates over a snapshot copy, so remove() can change the cache while it runs.
        Map<K, TimeoutObject<V>> map = snapshot();
        Set<K> keySet = map.keySet();
        if (keySet != null) {
            for (K key : keySet) {
                TimeoutObject<V> value = map.get(key);
                if (value != null && value.isTimeout()) {
                    remove(key);
                }
            }
        }
    }
}
