package com.iflytek.mobileapm.agent.harvest;

/**
 * Integer constants naming the idle, active and pending upload states.
 */
public final class UploadState {
    public static final int IDLE = 0;
    public static final int ACTIVE = 1;
    public static final int PENDING = 2;
}
