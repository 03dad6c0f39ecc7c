package com.iflytek.ys.core.http.interfaces;

/**
 * 提供 POST 请求体的数据源
 */
public interface DataReader {
    /**
     * Called to get the whole body at once, as one array.
     */
    byte[] read();
}
