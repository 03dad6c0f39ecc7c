/*
 * Holds one promotional activity as delivered to the client, along with the code tables that give
 * meaning to its int and String fields: activity type, trigger type, guide text, receive mode,
 * display frequency, book recommendation type and dialog page. Display frequency is read by
 * OppContent.canShow together with frequencyParam. Books and anchor link the activity to
 * OppActBooks and OppAnchor. The two absolute URL methods turn relative icon and link paths into
 * full URLs through AppConfigHelper.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;

import java.io.Serializable;
import java.util.List;

@Keep
public class OppAct implements Serializable {

    //type类型
    public static final int TYPE_OPP_ACT_SIGN = 1;
    public static final int TYPE_OPP_ACT_BOOKS = 2;
    public static final int TYPE_OPP_ACT_SPECIAL = 3;
    public static final int TYPE_OPP_ACT_GUIDE = 4;
    public static final int TYPE_OPP_ACT_H5 = 5;
    public static final int TYPE_OPP_ACT_GIFTS = 6;
    public static final int TYPE_OPP_ACT_APPLICATION = 7;
    public static final int TYPE_OPP_ACT_BRAND_PROMOTION = 8;
    public static final int TYPE_OPP_ACT_GUIDE_GIFTS = 9;
    public static final int TYPE_OPP_ACT_ANCHOR = 14;//领取锚点
    /**
     * This code is a String, unlike the int TYPE constants above, so comparing it with the int
     * type field needs a conversion first.
     */
    public static final String TYPE_OPP_ACT_BOOKS_ADD_SHELF = "12";//领取书籍并入架

    // 触发条件列表--我的分享
    public static final int TRIGGER_TYPE_LIUSHENG = 9;
    public static final int TRIGGER_TYPE_LIUSHENGSHARE = 10;

    //触发条件类型
    public static final int TRIGGER_TYPE_LOGIN = 5;
    public static final int TRIGGER_TYPE_RECHARGE = 7;
    public static final int TRIGGER_TYPE_OPEN_VIP = 8;



    public static final String PAGE_MY_ANCHOR = "5";

    //触发条件引导文本类型
    public static final String GUIDE_LOGIN = "login";
    public static final String GUIDE_RECHARGE = "recharge";
    public static final String GUIDE_VIP = "vip";
    public static final String GUIDE_INVITE = "invite";
    public static final String GUIDE_VIPBOOK = "vipbook";
    public static final String GUIDE_VIPPAGE = "vippage";
    public static final String GUIDE_LIUSHENG = "liusheng";//求分享
    public static final String GUIDE_LIUSHENGSHARE = "liushengshare";//求分享成功


    /**
     * These are String codes kept apart from the int TRIGGER_TYPE values, so "9" here is not the
     * same constant as TRIGGER_TYPE_LIUSHENG (9).
     */
    public static final String  GUIDE_ACT_LOGIN= "9";
    public static final String  GUIDE_ACT_RECHARGE= "10";
    public static final String  GUIDE_ACT_VIP= "11";


    //领取模式
    public static final int RECEIVE_MODE_AUTIO = 1;
    public static final int RECEIVE_MODE_MANUAL = 2;

    //频率类型
    public static final int FREQUENCY_TYPE_NO_LIMIT = 0;
    public static final int FREQUENCY_TYPE_SINGLE = 1;

    public static final int FREQUENCY_TYPE_DAY = 2;

    /**
     * With this type, frequencyParam gives the number of days to wait after the user closes the
     * activity, for example "3".
     */
    public static final int FREQUENCY_TYPE_DAYS = 3;

    public static final int FREQUENCY_TYPE_MONTH = 4;

    //books相关type
    public static final int BOOK_REC_TYPE_DETAIL = 1;
    public static final int BOOK_REC_TYPE_READ_ADD_SHELF = 2;
    public static final int BOOK_REC_TYPE_READ_NOT_ADD_SHELF = 3;
    public static final int BOOK_REC_TYPE_ADD_SHELF = 4;

    /**
     * Dialog page codes are Strings, and "0" means the page is not limited.
     */
    public static final String DIALOG_PAGE_SHELF = "1";
    public static final String DIALOG_PAGE_NOT_LIMITED = "0";
    public static final String DIALOG_PAGE_STORE = "2";
    public static final String DIALOG_PAGE_LISTEN = "3";
    public static final String DIALOG_PAGE_READ = "4";

    //活动基本信息
    public long id;

    /**
     * Stores the position this activity belongs to, read with the same meaning as Opp.posId.
     */
    public int posId;

    public String title;

    public int type;

    public String iconUrl;

    public String linkUrl;

    public String linkContent;

    public String content;

    //活动开始时间
    public long beginTime;
    //活动结束时间
    public long endTime;
    //活动有效天数
    public int actDays;
    //活动触发类型
    public int triggerType;
    public boolean isShowIcon;
    //对话框引导文本类型
    public String dialogPages;
    //对话框停留时间
    public int dialogResTime;
    //展示频率类型
    public int frequencyType;
    //展示频率参数
    public String frequencyParam;
    //推荐类型
    public int bookRecType;

    public String deepLink;

    //活动用户类型
    public String userType;

    public List<OppActBooks> books;

    //活动主锚点
    public OppAnchor anchor;

    //领取模式
    public int receiveMode;

    /**
     * Reports every activity as valid, and no field is checked.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Builds a short tag for log lines. For example, title "Daily" with id 42 gives "[Daily(42)]".
     */
    public String desc() {
        return "[" + title + "(" + id + ")]";
    }

    /**
     * Returns null when iconUrl is null or blank. A value starting with "http" (so "https" too) is
     * returned unchanged, and any other value is treated as a relative path and resolved against
     * the OSS base.
     */
    public String absoluteCoverUrl() {
        if (StringUtils.isBlank(iconUrl)) {
            return null;
        }
        return iconUrl.startsWith("http") ? iconUrl : AppConfigHelper.resolveOssUrl(iconUrl);
    }

    /**
     * Uses the same rule as absoluteCoverUrl, but a relative linkUrl is resolved as a page URL
     * instead of an OSS path.
     */
    public String absoluteLinkUrl() {
        if (StringUtils.isBlank(linkUrl)) {
            return null;
        }
        return linkUrl.startsWith("http") ? linkUrl : AppConfigHelper.resolvePageUrl(linkUrl);
    }

    @Override
    public String toString() {
        // Covers the activity fields and the books list, but leaves out anchor and receiveMode.
        return "OppAct{" +
                "posId=" + posId +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", iconUrl='" + iconUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", linkContent='" + linkContent + '\'' +
                ", content='" + content + '\'' +
                ", isShowIcon=" + isShowIcon +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", actDays=" + actDays +
                ", triggerType=" + triggerType +
                ", dialogPages='" + dialogPages + '\'' +
                ", dialogResTime=" + dialogResTime +
                ", frequencyType=" + frequencyType +
                ", frequencyParam='" + frequencyParam + '\'' +
                ", bookRecType=" + bookRecType +
                ", deepLink='" + deepLink + '\'' +
                ", userType=" + userType +
                ", books=" + books +
                '}';
    }
}
