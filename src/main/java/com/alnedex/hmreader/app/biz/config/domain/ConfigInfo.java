/*
 * Plain data holder for system configuration, made of public fields with defaults, simple
 * accessors and two fill-in steps. setDefaultChapterScope supplies batch download and batch order
 * chapter choices when they are missing. initExtra copies the string members of a JSON object's
 * "extra" entry into the nested ConfigExtra. ConfigExtra.getKeywords then turns its two keyword
 * strings into an array that holds only the non-blank ones. @Keep marks the class and its extra
 * holder to be kept by code shrinking.
 */
package com.alnedex.hmreader.app.biz.config.domain;

import android.support.annotation.Keep;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 系统配置信息
 */
@Keep
public class ConfigInfo {
    /**
     * This is the only chargeSwitch value that isSupportCharge treats as on; the field's default
     * of 0, and any other value, means off.
     */
    private static final int CHARGE_SWITCH_OPEN = 1;
    /**
     * Both loaders subtract System.currentTimeMillis from this value and store the difference
     * under time_millis_gap, so it is read on the same millisecond scale.
     */
    public long time;
    public String oss = "";
    public String fastdfsUrl = "";
    public String pageUrl = "";
    public String serviceUrl = "";
    public String shareArticleUrl = "";
    public String shareAuthorUrl = "";
    public String shareBookUrl = "";
    public int batchDownChapterDefault;
    /**
     * Chapter counts offered for batch download; setDefaultChapterScope replaces a null or empty
     * array with {50, 100}.
     */
    public int[] batchDownChapterScope;
    public int batchOrderChapterDefault;
    /**
     * Batch order options, each a chapter count with a ratio; when the list is empty,
     * setDefaultChapterScope fills in 30, 50 and 100, each at ratio 1.
     */
    public List<ChapterOrderScope> batchOrderChapterScope;
    public String backaudioRatio;
    // 收费开关
    public int chargeSwitch = 0;
    public String maxSpeed = "100";
    public String qqGroup = "";
    public String qqGroupKey = "";
    public String contactPhone = "";
    /**
     * Created eagerly so initExtra can assign into it without a null check; getSearchTips still
     * guards against it being set to null later.
     */
    public ConfigExtra mConfigExtra = new ConfigExtra();


    public int getChargeSwitch() {
        return chargeSwitch;
    }

    /**
     * True only when chargeSwitch is exactly 1; for example, 0 and 2 both give false.
     */
    public boolean isSupportCharge() {
        return chargeSwitch == CHARGE_SWITCH_OPEN;
    }

    public void setChargeSwitch(int chargeSwitch) {
        this.chargeSwitch = chargeSwitch;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getShareBookUrl() {
        return shareBookUrl;
    }

    public void setShareBookUrl(String shareBookUrl) {
        this.shareBookUrl = shareBookUrl;
    }

    public String getOss() {
        return oss;
    }

    public void setOss(String oss) {
        this.oss = oss;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getShareArticleUrl() {
        return shareArticleUrl;
    }

    public void setShareArticleUrl(String shareArticleUrl) {
        this.shareArticleUrl = shareArticleUrl;
    }

    public String getShareAuthorUrl() {
        return shareAuthorUrl;
    }

    public void setShareAuthorUrl(String shareAuthorUrl) {
        this.shareAuthorUrl = shareAuthorUrl;
    }

    public String getFastdfsUrl() {
        return fastdfsUrl;
    }

    public void setFastdfsUrl(String fastdfsUrl) {
        this.fastdfsUrl = fastdfsUrl;
    }

    /**
     * One batch order option, pairing a chapter count with a float ratio; the no-argument
     * constructor leaves both at zero.
     */
    public static class ChapterOrderScope {
        public int count;
        public float ratio;

        public ChapterOrderScope() {
        }

        public ChapterOrderScope(int count, float ratio) {
            this.count = count;
            this.ratio = ratio;
        }
    }

    /**
     * Never returns null: it falls back to an empty string when either the extra holder or its
     * searchTips is null.
     */
    public String getSearchTips() {
        return mConfigExtra != null && mConfigExtra.searchTips != null ? mConfigExtra.searchTips : "";
    }

    /**
     * Mutates the given object in place and only fills values that are missing, so configured ones
     * are kept. For example, a batchDownChapterScope of length 0 becomes {50, 100}, while a
     * configured {20} stays as it is. The info argument must be non-null.
     */
    public static void setDefaultChapterScope(ConfigInfo info) {
        if (info.batchDownChapterScope == null || info.batchDownChapterScope.length == 0) {
            info.batchDownChapterScope = new int[]{50, 100};
        }
        if (ListUtils.isEmpty(info.batchOrderChapterScope)) {
            info.batchOrderChapterScope = new ArrayList<>();
            // The same ratio, 1.f, is used for each of the three default order options.
            ChapterOrderScope scope_30 = new ChapterOrderScope(30, 1.f);
            ChapterOrderScope scope_50 = new ChapterOrderScope(50, 1.f);
            ChapterOrderScope scope_100 = new ChapterOrderScope(100, 1.f);
            info.batchOrderChapterScope.add(scope_30);
            info.batchOrderChapterScope.add(scope_50);
            info.batchOrderChapterScope.add(scope_100);
        }
    }

    /**
     * Reads the "extra" member of the given JSON; if it is absent, nothing changes. org.json's
     * optString returns an empty string for a missing key, so every field listed here is non-null
     * once "extra" exists. Any throwable, including one from a null object, goes to
     * ExceptionHandler and does not reach the caller.
     */
    public void initExtra(JSONObject object) {
        try {
            JSONObject extraObj = object.optJSONObject("extra");
            if (extraObj != null) {
                mConfigExtra.longKeywords = extraObj.optString("longKeywords");
                mConfigExtra.shortKeywords = extraObj.optString("shortKeywords");
                mConfigExtra.lsAudioUrl = extraObj.optString("lsAudioUrl");
                mConfigExtra.lsAudioText = extraObj.optString("lsAudioText");
                mConfigExtra.lsShareUrl = extraObj.optString("lsShareUrl");
                mConfigExtra.commonJetUrl = extraObj.optString("commonJetUrl");
                mConfigExtra.zipJetUrl = extraObj.optString("zipJetUrl");
                mConfigExtra.searchTips = extraObj.optString("searchTips");
                mConfigExtra.lsPicUrl = extraObj.optString("lsPicUrl");
                mConfigExtra.lsActivityUrl = extraObj.optString("lsActivityUrl");
                mConfigExtra.invFriActUrl = extraObj.optString("invFriActUrl");
                mConfigExtra.flowAppOn = extraObj.optString("flowAppOn");
                mConfigExtra.flowAppPackageName = extraObj.optString("flowAppPackageName");
                mConfigExtra.flowAppUrl = extraObj.optString("flowAppUrl");
                mConfigExtra.flowAppName = extraObj.optString("flowAppName");
                mConfigExtra.stopServerTips1 = extraObj.optString("stopServerTips1");
                mConfigExtra.stopServerTips2 = extraObj.optString("stopServerTips2");
                mConfigExtra.stopServerBuyTips = extraObj.optString("stopServerBuyTips");
            }
        } catch (Throwable e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Serializable holder for the extra fields; all of them stay null until initExtra fills them.
     */
    @Keep
    public static class ConfigExtra implements Serializable{
        public String longKeywords;
        public String shortKeywords;
        public String lsAudioUrl;
        public String lsAudioText;
        public String lsShareUrl;
        public String commonJetUrl;
        public String zipJetUrl;
        // 搜索框中提示文字
        public String searchTips;
        public String lsPicUrl;
        public String lsActivityUrl;
        public String invFriActUrl;

        //流量宝是否开启
        public String flowAppOn;
        //流量宝包名
        public String flowAppPackageName;
        //流量宝下载地址
        public String flowAppUrl;
        //流量宝名称
        public String flowAppName;

        //停服tips1
        public String stopServerTips1;
        //停服tips2
        public String stopServerTips2;
        //停服后购买按钮提示文字
        public String stopServerBuyTips;

        /**
         * Returns the long keywords first and then the short ones, leaving out any string that
         * StringUtils.isNotBlank rejects. For example, a non-blank long value with a blank short
         * one gives a one-element array. A null holder, or two blank values, gives null, so
         * callers must check for it.
         */
        public static String[] getKeywords(ConfigExtra configExtra) {
            if (configExtra != null) {
                boolean hasLongKeywords = StringUtils.isNotBlank(configExtra.longKeywords);
                boolean hasShortKeywords = StringUtils.isNotBlank(configExtra.shortKeywords);
                if (hasLongKeywords && hasShortKeywords) {
                    return new String[] {configExtra.longKeywords, configExtra.shortKeywords};
                } else if (hasLongKeywords) {
                    return new String[] {configExtra.longKeywords};
                } else if (hasShortKeywords) {
                    return new String[] {configExtra.shortKeywords};
                }
            }
            return null;
        }

    }
}
