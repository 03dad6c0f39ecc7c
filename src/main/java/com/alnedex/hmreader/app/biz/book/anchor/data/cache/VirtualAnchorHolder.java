/*
 * Keeps one process-wide VirtualAnchorData in a static field; reads and writes lock on the class
 * so a value set on an io thread is seen by later readers.
 */
package com.alnedex.hmreader.app.biz.book.anchor.data.cache;

import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorData;

/**
 * 缓存主播获取结果
 */
public class VirtualAnchorHolder {

    private static VirtualAnchorData cached;

    public static VirtualAnchorData getCached() {
        synchronized (VirtualAnchorHolder.class) {
            return cached;
        }
    }

    public static void setCached(VirtualAnchorData cached) {
        synchronized (VirtualAnchorHolder.class) {
            VirtualAnchorHolder.cached = cached;
        }
    }


}
