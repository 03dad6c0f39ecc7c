/*
 * Bounded FIFO buffer guarded by a ReentrantLock. Adding past capacity evicts the oldest items
 * first, and a separately kept size counter tracks how many items the list holds. Only add,
 * snapshot, setCapacity, clear and isEmpty are public. snapshot copies the current items without
 * removing them. snapshot and clear read the counter before locking and return at once when it is
 * zero.
 */
package com.iflytek.mobileapm.agent.basemodule;

import com.iflytek.common.util.log.Logging;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 可收集的缓存，超出容量时丢弃最早的数据<br/>
 * 
 */
public final class HarvestableCache<T> {
    private static String TAG = "mobileapm_HarvestableCache";

    /**
     * Used unless the private constructor or setCapacity sets another value.
     */
    private final static int DEFAULT_CAPACITY = 128;

    /* 缓存数据的链表 */
    private final LinkedList<T> items;
    /* 缓存大小 */
    private transient int size = 0;
    /* 缓存同步锁 */
    private final ReentrantLock lock;
    /* 缓存大小的限制，默认128条 */
    private int capacity = DEFAULT_CAPACITY;

    /**
     * Returns a raw list, which both constructors assign to the typed items field.
     */
    private static LinkedList createList() {
        return new LinkedList();
    }

    /**
     * 构造方法
     */
    public HarvestableCache() {
        // 重置
        items = createList();
        lock = new ReentrantLock();
    }

    /**
     * Private, so outside callers start at 128 and can change that only through setCapacity.
     */
    private HarvestableCache(int capacity) {
        this.capacity = capacity;

        // 重置
        items = createList();
        lock = new ReentrantLock();
    }

    /**
     * 向缓存添加数据
     * 
     * @param t
     *            数据
     */
    public final void add(T t) {
        // Null items are ignored, so add never stores null.
        if (null != t) {
            final ReentrantLock lock = this.lock;

            lock.lock();
            try {
                // 第一步判断缓存是否达到设定最大值
                // 只所以不采用 判断当前存数的数量是否 +1 超过 capacity，是因为可设置 capacity 为0，每次都清理
                while (size >= capacity && !items.isEmpty()) {
                    // 删除代表队列的表头元素，与poll方法相同
                    T head = items.removeFirst();
                    // size is kept in step with items by hand, so every removal and insertion here
                    // adjusts it. Example with capacity 3 holding [a,b,c]: adding d removes a
                    // (size 2), the loop stops, and d is appended, giving [b,c,d].
                    size--;

                    if (Logging.isDebugLogging()) {
                        Logging.d(TAG, "cache limit of " + capacity
                                + " exceeded. purging head cache: " + head);
                    }
                }

                items.add(t);
                size++;
            }
            catch(Exception e) {
                // Errors are logged only when debug logging is on, and the lock is still released
                // in finally.
                if (Logging.isDebugLogging()) {
                    Logging.e(TAG, "add error", e);
                }
            }
            finally {
                lock.unlock();
            }
        }
    }

    /**
     * @param c
     */
    private void addAll(Collection<T> c) {
        if (null == c || c.isEmpty()) {
            return;
        }

        final ReentrantLock lock = this.lock;

        lock.lock();
        try {

            // The batch size is taken once and used both for the limit check and for the final
            // size update.
            int newSize = c.size();
            //过滤掉 一次性传输的数据比 这个分组的数据 极限大的数据
            if (newSize >= capacity) {
                if (Logging.isDebugLogging()) {
                    Logging.i(TAG, "newSize(" + newSize + ") >= limit(" + capacity
                            + "), discard this data");
                }
                // The whole batch is dropped, not truncated. With capacity 128, a batch of 128
                // items is discarded entirely.
                return;
            }

            // 第一步判断缓存是否达到设定最大值
            // 只所以不采用 判断当前存数的数量是否 +1 超过 capacity，是因为可设置 capacity 为0，每次都清理
            while (size + newSize >= capacity && !items.isEmpty()) {
                // 删除代表队列的表头元素，与poll方法相同
                T head = items.removeFirst();
                // Because the test is size + newSize >= capacity, a batch leaves the cache one
                // below capacity. Example: capacity 5, size 3, batch of 2 removes one item
                // (3+2>=5, then 2+2<5) and ends at size 4.
                size--;

                if (Logging.isDebugLogging()) {
                    Logging.d(TAG, "cache limit of " + capacity
                            + " exceeded. purging head cache: " + head);
                }
            }

            items.addAll(c);

            // Adds the batch size counted earlier rather than recounting the list.
            size += newSize;
        }
        catch(Exception e) {
            if (Logging.isDebugLogging()) {
                Logging.e(TAG, "add error", e);
            }
        }
        finally {
            lock.unlock();
        }

    }

    private boolean contains(T t) {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            return items.contains(t);
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * 获取指定位置的缓存数据
     * 
     * @param idx
     * @return
     */
    private T get(int idx) {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            return items.get(idx);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * 批量数据抓取，抽取所有数据的功能,抽取完成后，清理内部缓存
     * 
     * @return 数据集合
     */
    private Collection<T> drainAll() {
        // Shared immutable empty list, returned when there is nothing to drain.
        Collection<T> hitCache = Collections.emptyList();

        // 如果当前缓存的数量为0，直接返回空集合
        if (size == 0) {
            // Checked before locking, so an empty cache returns without taking the lock.
            return hitCache;
        }

        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            hitCache = new LinkedList<T>();
            // Items are copied before the clear, so the caller gets a list that no longer shares
            // state with the cache.
            hitCache.addAll(items);

            // 清理缓存内部的数据
            items.clear();
            size = 0;

        }
        finally {
            lock.unlock();
        }
        return hitCache;
    }

    public final Collection<T> snapshot() {
        Collection<T> c = Collections.emptyList();

        // 如果当前缓存的数量为0，直接返回空集合
        if (size == 0) {
            return c;
        }

        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            // Same copy as drainAll, but the items stay in the cache.
            c = new LinkedList<T>();
            c.addAll(items);
        }
        finally {
            lock.unlock();
        }

        return c;

    }

    /**
     * 缓存中数据的数量
     * 
     * @return
     */
    private int size() {
        // 获取锁对象
        final ReentrantLock lock = this.lock;

        // 安全的获取当前缓存的数量
        lock.lock();
        try {
            // Read under the lock, so the value reflects the last completed add, addAll, drain or
            // clear.
            return size;
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * 调整缓存的大小
     * 
     * @param capacity
     */
    public final void setCapacity(int capacity) {
        // Zero and negative values are ignored. Lowering capacity does not evict at once; the
        // excess is trimmed on the next add. Example: 100 items, capacity set to 10, the next add
        // removes 91 to reach 9 and then appends, leaving 10.
        if (capacity > 0) {
            // 获取锁对象
            final ReentrantLock lock = this.lock;

            // 安全的调整内部变量 capacity 大小
            lock.lock();
            this.capacity = capacity;
            lock.unlock();
        }

    }

    /**
     * 清空当前缓存中的所有内容
     */
    public final void clear() {
        // 如果当前缓存的数量为0，不需要处理
        if (size == 0) {
            // Skips locking when the counter already reads zero.
            return;
        }

        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            items.clear();
            size = 0;
        }
        finally {
            lock.unlock();
        }

    }

    private boolean remove(T t) {
        final ReentrantLock lock = this.lock;

        lock.lock();
        try {
            return items.remove(t);
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * 判断当前缓存是否为空数据
     * 
     * @return true 是，false 否
     */
    public final boolean isEmpty() {

        // Goes through the locked size(), unlike the unlocked zero checks in snapshot and clear.
        return size() == 0;
    }

}
