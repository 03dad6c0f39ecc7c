package com.iflytek.crashcollect.entity;

/** What is known of a crash when it happens. crashType: 0 Java, 1 native, 2 ANR, 3 caught exception. */
public class CrashSnapshot {

	/**
	 * Holds one of the codes listed above and is stored as a plain int.
	 */
	public int crashType;
	public String crashStack;
	public String threadName;
	public long crashTime;

	@Override
	public String toString() {
		// The stack is left out of this text.
		return "CrashSnapshot{crashType=" + crashType + ", threadName=" + threadName + ", crashTime=" + crashTime + "}";
	}
}
