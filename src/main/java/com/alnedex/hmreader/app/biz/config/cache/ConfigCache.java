/*
 * Keeps a single process-wide ConfigInfo in a static field, and both the setter and the getter
 * lock on the class object.
 */
package com.alnedex.hmreader.app.biz.config.cache;

import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;

/**
 * 系统配置缓存
 */

public class ConfigCache {

    /**
     * Starts null until setConfig is first called.
     */
    private static ConfigInfo config;

    public static void setConfig(ConfigInfo configInfo) {
        synchronized (ConfigCache.class) {
            config = configInfo;
        }
    }

    public static ConfigInfo getConfig() {
        synchronized (ConfigCache.class) {
            return config;
        }
    }

}
