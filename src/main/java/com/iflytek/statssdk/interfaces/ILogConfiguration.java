/*
 * The setters through which an app's ILogConfig.initConfig hands its stats settings to the SDK:
 * server addresses, app and channel ids, per-type log options, traffic cap, proxy, retry policy
 * and version name.
 */
package com.iflytek.statssdk.interfaces;

import com.iflytek.statssdk.entity.options.LogOptions;

import java.util.HashMap;

public interface ILogConfiguration {

    void setRequiredParams(HashMap<String, String> requiredParams);

    void setServerUrl(String serverUrl);

    void setTestServerUrl(String testServerUrl);

    void setAppId(String appId);

    void setChannelId(String channel);

    void addLogOptions(String type, LogOptions options);

    void setMaxDataTraffic(int traffic);

    void setProxyServer(String host, int port, String type);

    void setRetryPolicy(int interval, int count);

    void setVersionName(String versionName);
}
