package com.alnedex.hmreader.app.biz.config;

import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

/**
 * The crawl rules of the novel sites, kept in the preferences with the url they came from.
 */
public class ConfigManager {

    private static final String KEY_WEB_RULES = "web_site_rules";
    private static final String KEY_WEB_RULES_URL = "web_site_rules_url";

    public static String getWebRules() {
        return PreferenceUtils.getInstance().getString(KEY_WEB_RULES, null);
    }

    public static boolean isRuleUrlSaved(String url) {
        // A blank url never counts as saved, whatever url is stored.
        return StringUtils.isNotBlank(url) && url.equals(PreferenceUtils.getInstance().getString(KEY_WEB_RULES_URL, null));
    }

    public static void saveWebRules(String url, String rules) {
        // The rules and their url are written together, so the stored url names the source of the
        // stored rules.
        PreferenceUtils.getInstance().putString(KEY_WEB_RULES, rules);
        PreferenceUtils.getInstance().putString(KEY_WEB_RULES_URL, url);
    }
}
