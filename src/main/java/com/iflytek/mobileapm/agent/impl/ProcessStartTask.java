/*
 * Records when an app process started by writing "pid,startTime" under the process name into the
 * sp_procst preference store; pid 1234 started at 5000 is stored as "1234,5000".
 */
package com.iflytek.mobileapm.agent.impl;

import com.iflytek.mobileapm.agent.utils.pref.PrefStoreFactory;

/** 统计app启动时间 */
final class ProcessStartTask implements Runnable {
	final AndroidAgentImpl impl;
	final String processName;
	final int pid;
	final long startTime;

	ProcessStartTask(AndroidAgentImpl impl, String processName, int pid, long startTime) {
		this.impl = impl;
		this.processName = processName;
		this.pid = pid;
		this.startTime = startTime;
	}

	@Override
	public void run() {
		PrefStoreFactory.getStore(impl.context, "sp_procst", true)
				.put(processName, String.valueOf(pid) + "," + startTime);
	}
}
