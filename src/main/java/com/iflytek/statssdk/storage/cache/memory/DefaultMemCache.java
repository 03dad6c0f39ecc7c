/*
 * Makes the abstract MemCache instantiable without adding any behavior.
 */
package com.iflytek.statssdk.storage.cache.memory;

import com.iflytek.statssdk.storage.cache.MemCache;

public class DefaultMemCache extends MemCache {
}
