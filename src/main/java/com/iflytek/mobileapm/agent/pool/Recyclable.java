/*
 * Reset hook that ObjectCachePool.recycle calls before it pools an object.
 */
package com.iflytek.mobileapm.agent.pool;

/**
 * 对象回收接口，实现对象自身的回收操作
 *
 */
public interface Recyclable {
    public void recycle();
}
