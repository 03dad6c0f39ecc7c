package com.iflytek.statssdk.storage.cache.memory;

import com.iflytek.statssdk.storage.cache.MemCache;

/** A memory cache of one kind of logs, named for the log. */
public class NamedMemCache extends MemCache {

    private final String name;

    public NamedMemCache(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // For example, "click(3)". count() takes the cache lock.
        return name + "(" + count() + ")";
    }
}
