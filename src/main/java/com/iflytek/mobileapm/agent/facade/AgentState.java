/*
 * Keeps the SDK's current version string in one static field that only this class can set.
 */
package com.iflytek.mobileapm.agent.facade;

/**
 * Agent的状态：SDK当前版本号
 * 
 */
public final class AgentState {

	/**
	 * SDK当前版本号
	 */
	private static String currentVersion;

	private static void setCurrentVersion(String currentVersion) {
		AgentState.currentVersion = currentVersion;
	}

}
