/*
 * Builds a ConfigInfo from the "config" object of a configuration response: service and share
 * URLs, the charge switch, batch defaults and contact fields, then the two batch scope arrays.
 * initExtra receives the whole response, not just "config". The "config" key is required, since
 * optJSONObject yields null when it is absent and the first read then throws.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jo) throws Exception {
        return parseConfig(jo);
    }

    public ConfigInfo parseConfig(JSONObject jo) throws Exception {
        ConfigInfo configInfo = new ConfigInfo();
        JSONObject config = jo.optJSONObject("config");
        configInfo.setOss(config.optString("ossUrl"));
        configInfo.setFastdfsUrl(config.optString("fastdfsUrl"));
        configInfo.setPageUrl(config.optString("pageUrl"));
        configInfo.setServiceUrl(config.optString("serviceUrl"));
        configInfo.setTime(config.optLong("sysTime"));
        configInfo.setShareArticleUrl(config.optString("articleShareUrl"));
        configInfo.setShareAuthorUrl(config.optString("authorShareUrl"));
        configInfo.setShareBookUrl(config.optString("bookShareUrl"));
        configInfo.setChargeSwitch(config.optInt("chargeSwitch"));
        configInfo.batchDownChapterDefault = config.optInt("batchDownChapterDefault");
        configInfo.batchOrderChapterDefault = config.optInt("batchOrderChapterDefault");
        configInfo.backaudioRatio = config.optString("backaudioRatio");
        // maxSpeed keeps the string "100" when the key is absent.
        configInfo.maxSpeed = config.optString("maxSpeed", "100");
        configInfo.qqGroup = config.optString("qqGroup");
        configInfo.qqGroupKey = config.optString("qqGroupKey");
        configInfo.contactPhone = config.optString("contactPhone");
        configInfo.initExtra(jo);

        // Each entry becomes an int, and non-numeric entries read as 0; for example, [10, "x", 50]
        // gives {10, 0, 50}. When the key is absent, the field keeps whatever value ConfigInfo
        // gave it.
        JSONArray array = config.optJSONArray("batchDownChapterScope");
        if (array != null) {
            int len = array.length();
            int[] chapterCounts = new int[len];
            for (int i = 0; i < len; i++) {
                int count = array.optInt(i);
                chapterCounts[i] = count;
            }
            configInfo.batchDownChapterScope = chapterCounts;
        }

        JSONArray orderArray = config.optJSONArray("batchOrderChapterScope");
        if (orderArray != null) {
            List<ConfigInfo.ChapterOrderScope> scopes = new ArrayList<>();
            for (int i = 0; i < orderArray.length(); i++) {
                JSONObject scopeObject = orderArray.optJSONObject(i);
                ConfigInfo.ChapterOrderScope scope = new ConfigInfo.ChapterOrderScope();
                scope.count = scopeObject.optInt("count");
                // discount becomes a float ratio; for example, {"count":20,"discount":0.9} gives
                // count 20 and ratio 0.9f. An absent discount gives NaN from optDouble, and an
                // absent count gives 0.
                scope.ratio = (float) scopeObject.optDouble("discount");
                scopes.add(scope);
            }
            configInfo.batchOrderChapterScope = scopes;
        }
        return configInfo;
    }

}
