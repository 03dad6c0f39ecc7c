package com.iflytek.lab.util;

/**
 * A write that WriteTaskThread saves; of several queued tasks of one group only the newest is
 * written.
 */
public interface WriteTask {

    /**
     * The key that groups tasks: a newer task with the same key replaces an older one.
     */
    Object getTaskGroupId();

    void write() throws Exception;
}
