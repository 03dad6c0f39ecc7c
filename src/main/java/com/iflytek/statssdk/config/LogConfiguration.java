/*
 * Applies host-supplied settings by writing them into process-wide state. Server URLs and headers
 * go to ServerUrls; app id, channel and version go to the AppEnvironment singleton; log options,
 * traffic and retry limits go to LogConfigurationController; the proxy goes to BasicNetwork. The
 * setters for URLs, app id, channel and proxy host throw a RuntimeException when
 * StringUtils.isEmpty reports the value empty, before anything is stored.
 */
package com.iflytek.statssdk.config;

import com.iflytek.common.util.data.StringUtils;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.env.ServerUrls;
import com.iflytek.statssdk.network.BasicNetwork;
import com.iflytek.statssdk.network.ProxyConfig;
import com.iflytek.statssdk.interfaces.ILogConfiguration;

import java.util.HashMap;

/**
 * 日志收集配置接口实现类
 */
public final class LogConfiguration implements ILogConfiguration {

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setRequiredParams(HashMap<String, String> requiredParams) {
        // Headers are passed on without any check, unlike the string setters below.
        ServerUrls.putHeaders(requiredParams);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setServerUrl(String serverUrl) {

        if (StringUtils.isEmpty(serverUrl)) {
            throw new RuntimeException("server url cannot be empty");
        }

        ServerUrls.setBaseUrl(serverUrl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setTestServerUrl(String testServerUrl) {

        if (StringUtils.isEmpty(testServerUrl)) {
            throw new RuntimeException("test server url cannot be empty");
        }

        // The test URL goes to ServerUrls.setLogUrl, not setBaseUrl.
        ServerUrls.setLogUrl(testServerUrl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setAppId(String appId) {

        if (StringUtils.isEmpty(appId)) {
            throw new RuntimeException("appId cannot be empty");
        }

        AppEnvironment.getInstance().setAppId(appId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setChannelId(String channel) {

        if (StringUtils.isEmpty(channel)) {
            throw new RuntimeException("channelId cannot be empty");
        }

        AppEnvironment.getInstance().setChannel(channel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addLogOptions(String type, LogOptions options) {
        LogConfigurationController.setLogOptions(type, options);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setMaxDataTraffic(int traffic) {
        LogConfigurationController.setMaxDataTraffic(traffic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setProxyServer(String host, int port, String type) {

        if (StringUtils.isEmpty(host)) {
            throw new RuntimeException("proxy host cannot be empty");
        }

        // Port and type are passed unchecked; only the host is validated.
        ProxyConfig config = new ProxyConfig(host, port, type);
        BasicNetwork.setProxyConfig(config);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setRetryPolicy(int interval, int count) {
        // LogConfigSettings clamps these values: the interval is at least 5 seconds and the count
        // at most 5, so (1, 10) becomes 5000 ms and 5.
        LogConfigurationController.setRetryPolicy(interval, count);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setVersionName(String versionName){
        // Unlike setAppId, there is no emptiness check here.
        AppEnvironment.getInstance().setAppVersion(versionName);
    }
}
