/*
 * Wraps a value with its creation time and reports it expired once timeout milliseconds have
 * passed.
 */
package com.iflytek.lab.util.lru;

public class TimeoutObject<T> {
    public T mObject;
    public long mTime;
    private long mTimeout;

    public TimeoutObject(T mObject, long timeout) {
        this.mObject = mObject;
        mTime = System.currentTimeMillis();
        mTimeout = timeout;
    }

    public boolean isTimeout() {
        // A timeout of zero or less counts as expired immediately.
        return (System.currentTimeMillis() - mTime) >= mTimeout;
    }
}
