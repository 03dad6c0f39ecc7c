/*
 * Static, synchronized pool of Recyclable objects grouped by runtime class. obtain hands back a
 * pooled instance of the requested class if one is free, or else creates one reflectively. recycle
 * calls the object's own recycle method and keeps the object for reuse while its class has fewer
 * than MAX_SIZE pooled. Every method synchronizes on the class, so all access to the map is
 * serialized.
 */
package com.iflytek.mobileapm.agent.pool;

import com.iflytek.common.util.log.Logging;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 对象缓存池，对象存入池中之前会先被回收重置
 *
 */
public final class ObjectCachePool {
    private static final String TAG = "mobileapm_ObjectCachePool";

    /** 池中最多可以 保存 MAX_SIZE 个对象，超出最大值的，丢弃 */
    private static final int MAX_SIZE = 3;

    private static HashMap<Class, LinkedList<Recyclable>> pools = new HashMap<Class, LinkedList<Recyclable>>();

    /** 新建对象或找寻缓存中的对象 */
    @SuppressWarnings("unchecked")
    public synchronized static <T extends Recyclable> T obtain(Class<T> cls) {
        // Pools are keyed by the exact Class passed in.
        LinkedList<Recyclable> pool = pools.get(cls);
        T obj = null;
        if (null != pool && !pool.isEmpty()) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "get object form cache , " + cls.getName());
            }
            // LinkedList.remove takes the head, so pooled objects are reused in the order they
            // were recycled.
            obj = (T)pool.remove();

        }
        else {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "get object by newInstance , " + cls.getName());
            }
            try {
                // Needs an accessible no-argument constructor. If the class cannot be instantiated
                // or the constructor is not accessible, the stack trace is printed and obtain
                // returns null, so callers must check the result.
                obj = cls.newInstance();
            }
            catch (InstantiationException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        return obj;
    }

    /** 使用完毕，存入池中 */
    public synchronized static void recycle(Recyclable recyclable) {
        if (recyclable != null) {

            // The reset runs even when the pool is full and the object ends up discarded.
            recyclable.recycle();
            // Keyed by getClass, so a subclass instance goes into its own pool, not the pool of
            // the type it was requested as.
            LinkedList<Recyclable> pool = pools.get(recyclable.getClass());
            if (pool == null) {
                pool = new LinkedList<Recyclable>();
                pools.put(recyclable.getClass(), pool);
            }
            // Example: with three objects already pooled for a class, a fourth recycle discards
            // the object after resetting it.
            if (pool.size() < MAX_SIZE) {
                pool.add(recyclable);
            }
            else {
                if (Logging.isDebugLogging()) {
                    Logging.d(TAG, recyclable.getClass() + " to achieve maximum cache!");
                }
            }

            if (Logging.isDebugLogging()) {
                Logging.d(TAG, recyclable.getClass().getName()
                               + " have recycle, current cache size is " + pool.size());
            }
        }
    }

    public synchronized static void clear() {
        // Drops every pooled object, so later obtain calls fall back to newInstance.
        pools.clear();
    }
}
