/*
 * Read-only view of one measurement tagged with an EventType: what it was, when and how long it
 * ran, the CPU, memory and block rates, and its thread. isValid and reset let a holder check the
 * data and clear it.
 */
package com.iflytek.mobileapm.agent.event;

import com.iflytek.common.util.system.ThreadInfo;

public interface MetricsSource {
    EventType getType();

    boolean isValid();

    void reset();

    String getName();

    String getDetail();

    long getTimestamp();

    long getDuration();

    double getCpuRate();

    double getMemoryRate();

    double getBlockRate();

    ThreadInfo getThreadInfo();

    boolean isForeground();
}
