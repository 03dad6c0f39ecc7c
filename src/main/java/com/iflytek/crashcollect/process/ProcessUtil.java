/*
 * Queries ActivityManager about processes: one helper polls for an ANR error entry belonging to
 * the current process, and the other maps a pid to its process name. Both catch their failures,
 * log them only when debug logging is on, and return null.
 */
package com.iflytek.crashcollect.process;

import android.app.ActivityManager;
import android.app.ActivityManager.ProcessErrorStateInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import com.iflytek.common.util.log.Logging;

import java.util.List;

public class ProcessUtil {
	private final static String TAG = "crashcollector_ProcessUtil";
	public static ProcessErrorStateInfo getAnrStateInfo(Context context){
		ActivityManager am = null;
		ProcessErrorStateInfo targetStateInfo = null;
		try {
			if (context == null) {
				return targetStateInfo;
			}
			am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			
			// Poll the error state list, waiting 500 ms between attempts
			int timeout = 20;
			for (int waitCount = 0; waitCount < timeout; ++waitCount) {
				List<ProcessErrorStateInfo> procs = am.getProcessesInErrorState();
				if (procs != null) {
					for (ProcessErrorStateInfo proc : procs) {
						// Both the pid and the NOT_RESPONDING condition must match, so crash
						// entries for this process are skipped.
						if (proc.pid == Process.myPid()
								&& proc.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
							targetStateInfo = proc;
							break;
						}
					}
					// Leaves the polling loop before the sleep, so a hit on the first attempt
					// returns without waiting.
					if (targetStateInfo != null) {
						break;
					}
				}
				SystemClock.sleep(500);
			}
		} catch (Throwable throwable) {
			if (Logging.isDebugLogging()) {
				Logging.e(TAG, "getAnrStateInfo error", throwable);
			}
		}
		return targetStateInfo;
	}
	
	public static String getProcessNameByPid(int pid, Context context){
		try {
			ActivityManager am = null;
			am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
			// Returns the first entry with the pid; a null context or process list raises an
			// exception that is caught and yields null.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).pid == pid) {
					return list.get(i).processName;
				}
			}
		} catch (Exception e) {
			if (Logging.isDebugLogging()) {
				Logging.e(TAG, "getProcessNameByPid error", e);
			}
		}
		return null;
	}
	
}
