/*
 * Holds the JS bridge prefix, suffix and enabled flag in package-private fields; only the prefix
 * has a public getter.
 */
package com.iflytek.voiceplatform.base.browser;

/**
 * JS桥接组件的配置：JS请求的前缀、后缀与是否启用，由{@link ComponentConfigBuilder}构造。
 */
public class WebViewConfig {

    String prefix;

    String suffix;

    boolean enabled;

    public static ComponentConfigBuilder builder() {
        return new ComponentConfigBuilder();
    }

    public String getPrefix() {
        return prefix;
    }
}
