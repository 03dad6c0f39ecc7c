/*
 * Holds one process-wide UpdateMsg in a volatile static field, so any thread sees the latest value
 * set by UpdateRepository; it starts as null.
 */
package com.alnedex.hmreader.app.biz.update.repository.cache;

import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;

public class UpdateCache {

    private volatile static UpdateMsg cachedMsg;

    public static UpdateMsg getCachedMsg() {
        return cachedMsg;
    }

    public static void setCachedMsg(UpdateMsg cachedMsg) {
        UpdateCache.cachedMsg = cachedMsg;
    }
}
