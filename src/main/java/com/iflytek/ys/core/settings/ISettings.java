/*
 * String key-value storage: getString reads a value and setSetting writes one by key.
 */
package com.iflytek.ys.core.settings;

/**
 * 键值设置存储
 */
public interface ISettings {
    String getString(String key);

    void setSetting(String key, String value);
}
