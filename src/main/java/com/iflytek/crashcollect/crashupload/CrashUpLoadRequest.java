package com.iflytek.crashcollect.crashupload;

import com.iflytek.crashcollect.collectcontrol.CrashInfo;
import com.iflytek.crashcollect.mimosa.MimosaEntity;

import java.util.List;

/** Sends the stored reports on; each report handed here is then removed from the store. */
public interface CrashUpLoadRequest {

	/**
	 * Takes a whole batch at once, while crash reports come one per call.
	 */
	void uploadMimosa(List<MimosaEntity> mimosaEntityList);

	void uploadCrash(CrashInfo crashInfo);
}
