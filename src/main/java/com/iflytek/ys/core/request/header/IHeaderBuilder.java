/*
 * Adds one header and returns the builder so calls can be chained.
 */
package com.iflytek.ys.core.request.header;

/**
 * HTTP header 添加
 */
public interface IHeaderBuilder {

	public IHeaderBuilder addHeader(String key, String value);
}
