package com.iflytek.common.util.system;

/** A snapshot of the process's thread count. */
public class ThreadInfo {

    public int threadCount;

    public static ThreadInfo current() {
        ThreadInfo info = new ThreadInfo();
        // activeCount is an estimate and counts only the current thread's group.
        info.threadCount = Thread.activeCount();
        return info;
    }
}
