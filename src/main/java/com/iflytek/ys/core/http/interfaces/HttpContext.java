package com.iflytek.ys.core.http.interfaces;

/**
 * 网络请求的上下文（可为 null）
 */
public interface HttpContext {
}
