package com.iflytek.crashcollect.base;

import com.iflytek.crashcollect.entity.CrashSnapshot;

/** Called in the crashing thread, before the crash is stored. */
public interface CrashCallback {

	/**
	 * opCode is passed through as is; nothing here gives it a fixed meaning.
	 */
	void doFastWork(CrashSnapshot crashSnapshot, long opCode);

	void fillExtraInfo(CrashSnapshot crashSnapshot, CrashInfoFiller crashInfoFiller);
}
