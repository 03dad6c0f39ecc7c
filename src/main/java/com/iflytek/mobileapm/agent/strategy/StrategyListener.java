/*
 * Callback contract for components that receive an updated strategy Bundle.
 */
package com.iflytek.mobileapm.agent.strategy;

import android.os.Bundle;

public interface StrategyListener {

	void updateStrategy(Bundle bundle);
}
