/*
 * Builds the string values of static configuration that are handed to the web page. These are the
 * charge switch as text, the cached ad configuration narrowed to its data object, and a JSON map
 * of service URLs, server time and the charge switch, each read from the app config helpers on
 * every call.
 */
package com.alnedex.hmreader.app.biz.converter.jsbridge;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.MapUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.ad.config.AdConfigsModel;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 静态配置信息，分为3块
 * {@link #getJsConfigJson()} 提供给js使用的配置
 * {@link #getAdConfigJson()} 广告相关配置
 * {@link #getChargeSwitchText()} 计费开关
 */
public class JsConfigHelper {

    /**
     * 计费开关配置
     */
    public static final String getChargeSwitchText() {
        return String.valueOf(AppConfigHelper.getConfigInfo().getChargeSwitch());
    }

    /**
     * Returns an empty string, never null, when the cache read fails; Error is caught as well as
     * Exception, so either kind of failure yields "" to the page.
     */
    public static final String getAdConfigJson() {
        String adConfig = "";
        try {
            adConfig = AdConfigsModel.readCachedConfigs();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        } catch (Error e) {
            ExceptionHandler.handle(e);
        }
        if (!StringUtils.isBlank(adConfig)) {
            try {
                JSONObject root = new JSONObject(adConfig);
                // If the cached JSON has a "data" object, only that object is returned; otherwise,
                // or if parsing fails, the cached string is returned unchanged.
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    adConfig = data.toString();
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        return adConfig == null ? "" : adConfig;
    }

    public static final String getJsConfigJson() {
        Map<String, Object> configMap = new HashMap<>();
        configMap.put("ossUrl", AppConfigHelper.getOssUrl());
        configMap.put("fastdfsUrl", AppConfigHelper.getFastdfsUrl());
        configMap.put("pageUrl", AppConfigHelper.getConfigInfo().getPageUrl());
        configMap.put("serviceUrl", AppConfigHelper.getConfigInfo().getServiceUrl());
        // sysTime comes from the same server-time helper that buildSignedParams uses for its
        // timestamp.
        configMap.put("sysTime", DateTimeUtil.getServerTime());
        configMap.put("chargeSwitch", AppConfigHelper.getConfigInfo().getChargeSwitch());
        return MapUtils.mapToJson(configMap);
    }

}
