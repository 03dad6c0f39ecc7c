/*
 * Supplies the app's server configuration: the cached config object plus builders for links that
 * point into the configured servers. getConfigInfo lazily creates one shared ConfigInfo from
 * preferences under a class lock. A whole config saved as JSON replaces the separately stored
 * fields when it is present. saveConfig swaps the cached object and writes both forms back to
 * preferences. The resolve and build methods then prefix relative paths, fill in contact details
 * from string resources when they are empty, or assemble query strings, some of them DES-encrypted
 * JSON.
 */
package com.alnedex.hmreader.app.biz.config;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.iflytek.lab.DebugSharedPreference;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.DESUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MapUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.lib_service.R;

import java.util.HashMap;
import java.util.Map;

public class AppConfigHelper {
    /**
     * Shared cache; null until getConfigInfo first runs or saveConfig assigns it, and read without
     * locking after that.
     */
    private static ConfigInfo configInfo;

    // Fall back to built-in server addresses when no OSS url has been stored yet
    static {
        // The call loads the cache, so config here is the same object as the static field and the
        // changes below go straight into the shared instance.
        ConfigInfo config = AppConfigHelper.getConfigInfo();
        // Defaults apply only when the stored OSS address is blank. In that case the CDN, page and
        // gateway addresses are all set together.
        if (configInfo != null && StringUtils.isBlank(config.getOss())) {
            config.setOss("http://cdn-cms.app.example/");
            config.setPageUrl("https://wap.app.example/");
            // A server picked in the debug preferences overrides the built-in service address in
            // both debug and release builds; only the fallback used when it is blank differs by
            // build type.
            String server = DebugSharedPreference.getInstance().getString("select_server", "");
            Logging.d("dev_server", "保持到sp的服务器地址为：" + server);
            if (IflyHelper.isDebug()) {
                if (StringUtils.isBlank(server)) {
                    config.setServiceUrl("http://test.app.example/gateway/");
                } else {
                    config.setServiceUrl(server);
                }
            } else {
                if (StringUtils.isBlank(server)) {
                    config.setServiceUrl("http://api.app.example/");
                } else {
                    config.setServiceUrl(server);
                }
            }
        }
    }

    public static boolean enabled = true;

    /**
     * Replaces the in-memory config at once, so later getters see the new values before
     * preferences are read again.
     */
    public static void saveConfig(ConfigInfo configInfo) {
        AppConfigHelper.configInfo = configInfo;
        PreferenceUtils prefUtils = PreferenceUtils.getInstance();
        // Each field is written under its own key, which getConfigInfo reads back. The full JSON
        // written at the end holds every field and takes priority on the next cold load.
        prefUtils.putString("oss_url", configInfo.getOss());
        prefUtils.putString("fastdfs_url", configInfo.getFastdfsUrl());
        prefUtils.putString("page_url", configInfo.getPageUrl());
        prefUtils.putString("service_url", configInfo.getServiceUrl());
        prefUtils.putString("share_article_url", configInfo.getShareArticleUrl());
        prefUtils.putString("share_author_url", configInfo.getShareAuthorUrl());
        prefUtils.putString("share_book_url", configInfo.getShareBookUrl());
        prefUtils.putLong("time", configInfo.getTime());
        prefUtils.putInt("charger_switch", configInfo.getChargeSwitch());
        prefUtils.putInt("batch_down_chapter_default", configInfo.batchDownChapterDefault);
        prefUtils.putInt("batch_order_chapter_default", configInfo.batchOrderChapterDefault);
        prefUtils.putString("config.qq.group", configInfo.qqGroup);
        prefUtils.putString("config.qq.group.key", configInfo.qqGroupKey);
        prefUtils.putString("config.contact.phone", configInfo.contactPhone);
        Gson gson = new Gson();
        prefUtils.putString("system_config", gson.toJson(configInfo));
    }

    public static String getFastdfsUrl() {
        return getConfigInfo().getFastdfsUrl();
    }

    public static String getOssUrl() {
        return getConfigInfo().getOss();
    }

    /**
     * Double-checked lazy load. The null test is repeated inside the class lock so that two
     * threads racing here build only one instance.
     */
    public static ConfigInfo getConfigInfo() {
        if (configInfo == null) {
            synchronized (AppConfigHelper.class) {
                if (configInfo == null) {
                    configInfo = new ConfigInfo();
                    PreferenceUtils prefUtils = PreferenceUtils.getInstance();
                    configInfo.setOss(prefUtils.getString("oss_url"));
                    configInfo.setFastdfsUrl(prefUtils.getString("fastdfs_url"));
                    configInfo.setPageUrl(prefUtils.getString("page_url"));
                    configInfo.setServiceUrl(prefUtils.getString("service_url"));
                    configInfo.setShareArticleUrl(prefUtils.getString("share_article_url"));
                    configInfo.setShareAuthorUrl(prefUtils.getString("share_author_url"));
                    configInfo.setShareBookUrl(prefUtils.getString("share_book_url"));
                    configInfo.setTime(prefUtils.getLong("time"));
                    configInfo.batchDownChapterDefault = prefUtils.getInt("batch_down_chapter_default");
                    configInfo.batchOrderChapterDefault = prefUtils.getInt("batch_order_chapter_default");
                    configInfo.qqGroup = prefUtils.getString("config.qq.group");
                    configInfo.qqGroupKey = prefUtils.getString("config.qq.group.key");
                    configInfo.contactPhone = prefUtils.getString("config.contact.phone");
                    // The charge switch defaults to 1 on charge builds and 0 otherwise, but only
                    // when no value has been stored.
                    int defaultSupport = AppConfig.isChargeVersion() ? 1 : 0;
                    configInfo.setChargeSwitch(prefUtils.getInt("charger_switch", defaultSupport));
                    try {
                        // A complete serialized config, when present, replaces the individually stored values
                        String text = prefUtils.getString("system_config");
                        if (!StringUtils.isBlank(text)) {
                            Gson gson = new Gson();
                            // The parsed object replaces the one just filled field by field, so
                            // values stored only under separate keys are dropped. ConfigExtra,
                            // read by the share builders, comes only from this JSON.
                            configInfo = gson.fromJson(text, ConfigInfo.class);
                        } else {
                            // Chapter-scope defaults are applied only on this path. A config
                            // parsed from JSON keeps whatever chapter values it held.
                            ConfigInfo.setDefaultChapterScope(configInfo);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                }
            }
        }
        return configInfo;
    }

    public static boolean isChargeSupported() {
        return getConfigInfo().isSupportCharge();
    }

    public static String resolveOssUrl(String url) {
        if (!StringUtils.isBlank(url)
                && !StringUtils.startsWith(url.toLowerCase(), "http://", "https://")) {
            return getConfigInfo().getOss() + url;
        } else {
            return url;
        }
    }

    /**
     * Same rule as resolveOssUrl, but the prefix is the FastDFS base address.
     */
    public static String resolveFastdfsUrl(String url) {
        if (!StringUtils.isBlank(url)
                && !StringUtils.startsWith(url.toLowerCase(), "http://", "https://")) {
            return getConfigInfo().getFastdfsUrl() + url;
        } else {
            return url;
        }
    }

    /**
     * Absolute-url detection here goes through StringUtils.isHttpUrl instead of the lower-cased
     * prefix test used by the two methods above.
     */
    public static String resolvePageUrl(String url) {
        if (!StringUtils.isBlank(url) && !StringUtils.isHttpUrl(url)) {
            return getConfigInfo().getPageUrl() + url;
        } else {
            return url;
        }
    }

    /**
     * An empty configured value falls back to the bundled string resource, so the caller always
     * gets something to show.
     */
    public static String getQqGroup(Context context) {
        String qqGroup = getConfigInfo().qqGroup;
        if (StringUtils.isEmpty(qqGroup)) {
            qqGroup = context.getString(R.string.about_contact_information);
        }
        return qqGroup;
    }

    public static String getQqGroupKey(Context context) {
        String qqGroupKey = getConfigInfo().qqGroupKey;
        if (StringUtils.isEmpty(qqGroupKey)) {
            qqGroupKey = context.getString(R.string.join_qq_group_key);
        }
        return qqGroupKey;
    }

    public static String getContactPhone(Context context) {
        String phone = getConfigInfo().contactPhone;
        if (StringUtils.isEmpty(phone)) {
            phone = context.getString(R.string.about_contact_phone);
        }
        return phone;
    }

    /**
     * Values are appended without URL encoding. For userType 1 and userId "u9" the result starts
     * "userType=1&userId=u9&appId=43&version=" and then adds the version name, channel and device
     * id, ending with "&osType=2".
     */
    public static String buildQueryParams(int userType, String userId) {
        StringBuilder builder = new StringBuilder().append("userType=").append(userType).append("&userId=")
                .append(userId).append("&appId=43&version=")
                .append(IflyHelper.getVersionName()).append("&channelId=")
                .append(IflyHelper.getChannelId(IflyApplication.getApp())).append("&deviceId=")
                .append(IflyHelper.getDeviceId(IflyApplication.getApp())).append("&osType=2");
        return builder.toString();
    }

    /**
     * User and voice fields are added only when those objects are non-null. The app, OS and "v"
     * codes are fixed. The JSON is built here only for the debug log; the map itself is returned.
     */
    private static Map<String, String> buildShareParams(Context context, User user, HMUserVoice voice, String shareIndex, String fromType, String voicePercent) {
        Map<String, String> param = new HashMap<>();
        param.put("channelId", String.valueOf(IflyHelper.getChannelId(context)));
        if (user != null) {
            param.put("userId", user.getUserId());
        }
        if (voice != null) {
            param.put("sex", String.valueOf(voice.sex));
        }
        param.put("appId", "43");
        param.put("osType", "2");
        param.put("v", "14");
        if (voice != null) {
            param.put("vcn", voice.vcn);
            param.put("voiceName", voice.voiceName);
            param.put("xvcVcn", voice.xvcVcn);
            param.put("batchId", voice.batchId);
        }
        param.put("shareIndex", shareIndex);
        param.put("fromType", fromType);
        param.put("voicePercent", voicePercent);
        String mapToJson = MapUtils.mapToJson(param);
        Logging.d("dev_share", "dev_share src = " + mapToJson);
        return param;
    }

    /**
     * Returns null when the config has no extra section or when serializing or encrypting fails.
     * Otherwise the JSON parameters are DES-encrypted under a fixed key, URI-encoded into
     * "params", and tagged with dest=lsshare.
     */
    public static String buildLsShareUrl(Context context, User user, HMUserVoice voice, String shareIndex, String fromType, String voicePercent) {
        ConfigInfo.ConfigExtra configExtra = getConfigInfo().mConfigExtra;
        String url = null;
        if (configExtra != null) {
            String base = configExtra.lsShareUrl;
            try {
                String json = MapUtils.mapToJson(buildShareParams(context, user, voice, shareIndex, fromType, voicePercent));
                url = base + "?params=" + Uri.encode(DESUtil.encryption(json, "YOUR_DES_KEY")) + "&dest=lsshare";
            } catch (Exception e) {
                Logging.i("dev_share", "dev_share e = " + e.getMessage());
            }
        }
        return url;
    }

    /**
     * Returns null when the config carries no extra section.
     */
    public static String getLsActivityUrl() {
        try {
            ConfigInfo.ConfigExtra configExtra = getConfigInfo().mConfigExtra;
            if (configExtra != null) {
                return configExtra.lsActivityUrl;
            }
        } catch (Exception e) {
            Logging.i("dev_share", "dev_share e = " + e.getMessage());
        }
        return null;
    }

    /**
     * Falls back to a built-in image address when the extra section or its picture url is missing
     * or blank.
     */
    public static String getLsPicUrl() {
        try {
            ConfigInfo.ConfigExtra configExtra = getConfigInfo().mConfigExtra;
            if (configExtra != null && !StringUtils.isBlank(configExtra.lsPicUrl)) {
                return configExtra.lsPicUrl;
            }
        } catch (Exception e) {
            Logging.i("dev_share", "dev_share e = " + e.getMessage());
        }
        return "http://cdn-cms.app.example/liusheng/share/liushengbillpro.jpg?t=20181206";
    }

    /**
     * Parameters are appended to the configured activity url in plain text, not encrypted. With
     * channel C, user U and version V the suffix reads
     * "?dest=invite-friends&channelId=C&userId=U&appId=43&osType=2&v=14&version=V". Returns null
     * if the url is missing or blank.
     */
    public static String buildInviteFriendsUrl(Context context, String userId) {
        try {
            ConfigInfo.ConfigExtra configExtra = getConfigInfo().mConfigExtra;
            if (configExtra != null && !StringUtils.isBlank(configExtra.invFriActUrl)) {
                StringBuilder params = new StringBuilder();
                params.append("?dest=invite-friends")
                        .append("&channelId=")
                        .append(String.valueOf(IflyHelper.getChannelId(context)))
                        .append("&")
                        .append("userId=")
                        .append(userId)
                        .append("&")
                        .append("appId")
                        .append("=")
                        .append("43")
                        .append("&")
                        .append("osType")
                        .append("=")
                        .append("2")
                        .append("&")
                        .append("v")
                        .append("=")
                        .append("14")
                        .append("&")
                        .append("version")
                        .append("=")
                        .append(IflyHelper.getVersionName());
                return configExtra.invFriActUrl + params.toString();
            }
        } catch (Exception e) {
            Logging.i("dev_share", "dev_share e = " + e.getMessage());
        }
        return null;
    }

    /**
     * Encrypts the book-share parameters the same way as the listen-share link but adds no dest
     * tag. Returns null if building or encrypting throws.
     */
    public static String buildShareBookUrl(Context context, String bookId, String userId, String vcn, String voiceName) {
        String shareUrl = getConfigInfo().getShareBookUrl();
        try {
            return shareUrl + "?params=" + Uri.encode(DESUtil.encryption(MapUtils.mapToJson(buildShareBookParams(context, bookId, userId, vcn, voiceName)), "YOUR_DES_KEY"));
        } catch (Exception e) {
            Logging.i("dev_share", "dev_share e = " + e.getMessage());
        }
        return null;
    }

    /**
     * Unlike buildShareParams, every key is always put, even when the given value is null.
     */
    private static Map<String, String> buildShareBookParams(Context context, String bookId, String userId, String vcn, String voiceName) {
        Map<String, String> param = new HashMap<>();
        param.put("bookId", bookId);
        param.put("userId", userId);
        param.put("channelId", String.valueOf(IflyHelper.getChannelId(context)));
        param.put("osType", "2");
        param.put("appId", "43");
        param.put("v", "14");
        param.put("vcn", vcn);
        param.put("voiceName", voiceName);
        String mapToJson = MapUtils.mapToJson(param);
        Logging.d("dev_share", "dev_share src = " + mapToJson);
        return param;
    }

    /**
     * Variant for callers that build their own parameter map. Encryption, encoding, the dest tag
     * and the null results match the Context-based overload above.
     */
    public static String buildLsShareUrl(Map<String, String> param) {
        ConfigInfo.ConfigExtra configExtra = getConfigInfo().mConfigExtra;
        String url = null;
        if (configExtra != null) {
            String base = configExtra.lsShareUrl;
            try {
                String json = MapUtils.mapToJson(param);
                Logging.d("dev_share", "json = " + json);
                url = base + "?params=" + Uri.encode(DESUtil.encryption(json, "YOUR_DES_KEY")) + "&dest=lsshare";
            } catch (Exception e) {
                Logging.i("dev_share", "dev_share e = " + e.getMessage());
            }
        }
        return url;
    }

}
