package com.iflytek.ys.core.request.header;

import java.util.Map;

/**
 * HTTP header 获取
 */
public interface IHowBuild {
	/**
	 * Returns the headers collected so far.
	 */
	public Map<String, String> getHeader();
}
