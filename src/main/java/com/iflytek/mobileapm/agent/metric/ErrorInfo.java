package com.iflytek.mobileapm.agent.metric;

/**
 * 错误信息描述
 * 
 */
public final class ErrorInfo {
	/**
	 * 错误码
	 */
	public int code;

	/**
	 * 错误描述
	 */
	public String message;

	/**
	 * 日志级别
	 */
	public int level;
}
