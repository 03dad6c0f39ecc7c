/*
 * Reacts to changes at the strategy content URI by querying the provider with METHOD_QUERY and
 * applying the returned bundle. When kbea is present, debug mode is set to its inverse, and the
 * whole bundle is then forwarded to ApmController.updateStrategy. Nothing happens before the agent
 * is initialized, after stopAll, or when the query returns null.
 */
package com.iflytek.mobileapm.agent.impl;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;

import com.iflytek.common.util.log.Logging;
import com.iflytek.mobileapm.agent.control.ApmController;
import com.iflytek.mobileapm.agent.provider.ApmStrategyProvider;

/** 策略数据更新监听器 */
final class AgentStrategyObserver extends ContentObserver {

	final AndroidAgentImpl impl;

	AgentStrategyObserver(AndroidAgentImpl impl, Handler handler) {
		super(handler);
		this.impl = impl;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (impl.checkInitialized()) {
			Bundle result = impl.context.getContentResolver()
					.call(ApmStrategyProvider.getStrategyUri(impl.context), "METHOD_QUERY",
							null, null);
			if (result != null) {
				if (result.containsKey("kbea")) {
					final boolean value = result.getBoolean("kbea", true);
					if (value) {
						Logging.e("mobileapm_AndroidAgentImpl",
								"current strategy apm switch is <true> and shield is <false>");
						ApmController.getInstance().setDebugMode(false);
					} else {
						ApmController.getInstance().setDebugMode(true);
						Logging.e("mobileapm_AndroidAgentImpl",
								"current strategy apm switch is <false> and shield is <true>");
					}
				}
				ApmController.getInstance().updateStrategy(result);
			}
		}
	}
}
