/*
 * Applies configuration pushed by the stats SDK to the crash collector's Mimosa settings, then
 * registers or unregisters the Mimosa receiver so that it matches the resulting enabled state. The
 * constructor stores a context that onConfigChange later uses for the config instance, the
 * receiver and the debug process-name lookup.
 */
package com.iflytek.crashcollect.listener;

import android.content.Context;
import android.os.Process;

import com.iflytek.common.util.log.Logging;
import com.iflytek.crashcollect.mimosa.MimosaConfig;
import com.iflytek.crashcollect.mimosa.MimosaReceiver;
import com.iflytek.crashcollect.process.ProcessUtil;
import com.iflytek.crashcollect.userstrategy.UserStrategy;
import com.iflytek.statssdk.interfaces.IConfigChangeListener;

import java.util.List;
import java.util.Map;

public class CrashConfigChangeListener implements IConfigChangeListener {

	private Context mContext = null;

	private final static String TAG = "crashcollector_CrashConfigChangeListener";

	public CrashConfigChangeListener(Context context) {

		if (null == context) {
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "context is null, maybe occur exception!");
			}
		}

		// Prefers the application context; if that is null, the passed context (possibly null) is
		// kept, and a null context makes every later onConfigChange return early.
		Context tempContext = null == context ? null : context.getApplicationContext();
		mContext = null == tempContext ? context : tempContext;

	}

	@Override
	public void onConfigChange(List<Map> list) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "config from stassdk is " + list);
		}

		// A disabled shrink strategy, or a null or empty list, leaves the config and the receiver
		// untouched.
		if (null == mContext || null == list || list.isEmpty() || !UserStrategy.isEnableShrinkHawProcess()) {
			return;
		}

		MimosaConfig config = MimosaConfig.getInstance(mContext); 
		// Only the first map in the list is applied, and every later element is ignored.
		setConfig(list.get(0), config);

		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "update in process: " + ProcessUtil.getProcessNameByPid(Process.myPid(), mContext));
		}
		
		// Reads the enabled flag after the new values are put, so a push that disables Mimosa
		// unregisters the receiver at once.
		if (!config.isEnabled()) {
			MimosaReceiver.unregister(mContext);
		} else {
			MimosaReceiver.register(mContext);
		}
	}

	private void setConfig(Map<String, String> params, MimosaConfig mimosaConfig){
		if (params.isEmpty() || mimosaConfig == null){
			return;
		}

		for(Map.Entry<String, String> entry : params.entrySet()){
			mimosaConfig.put(entry.getKey(), entry.getValue());
		}
	}

}
