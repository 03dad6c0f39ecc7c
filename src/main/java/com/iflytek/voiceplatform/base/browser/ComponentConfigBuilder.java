/*
 * Collects the JS bridge prefix, suffix and enabled flag, starting from fixed defaults. apply
 * copies them into a new WebViewConfig and hands it to the manager; the setters return the builder
 * so calls can be chained before apply.
 */
package com.iflytek.voiceplatform.base.browser;

/**
 * JS桥接组件的配置构造类。组件配置项详见{@link WebViewConfig}。
 */
public class ComponentConfigBuilder {

    private static final String DEFAULT_PREFIX = "iflytek:";

    private static final String DEFAULT_SUFFIX = "ifly_kt";

    private String prefix = DEFAULT_PREFIX;

    private String suffix = DEFAULT_SUFFIX;

    private boolean enabled = true;

    /**
     * 设置特定的MARK前缀，JS请求前缀。
     * 
     */
    public ComponentConfigBuilder setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    /**
     * 设置是否启用WebViewBridge。
     * 
     */
    public ComponentConfigBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void apply(WebViewComponentManager manager){
        WebViewConfig config = new WebViewConfig();
        config.prefix = this.prefix;
        config.suffix = this.suffix;
        config.enabled = this.enabled;

        // Each apply builds a fresh config, so setter calls made afterwards do not reach a manager
        // until apply runs again.
        manager.setBridge(config);
    }

    public ComponentConfigBuilder setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }
}
