/*
 * Wraps one item in a placement slot, holding an ad, an activity or both. Its identity is built
 * from the ad id and the activity id. equals compares those generated ids, and isSameObject
 * compares ids based on which parts this instance holds. canShow reads the close state and close
 * time stored in OppActPrefs and checks them against the activity's frequencyType and
 * frequencyParam to decide whether the item may be shown again.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.ad.domain.AdParam;
import com.alnedex.hmreader.app.biz.oppact.OppActPrefs;

/**
 * 机会位内容
 */
@Keep
public class OppContent {

    //广告
    public static final int TYPE_OPP_CONTENT_ADVERT = 1;
    //活动
    public static final int TYPE_OPP_CONTENT_ACTIVITY = 2;

    // 广告内容类型
    public int type;

    // 是否展示  true：展示   false:不展示
    public boolean isShow = true;

    // 广告信息（广告）
    public AdParam advert;

    // 活动信息（活动）
    public OppAct activity;

    // 最后一次阅读时间
    public long lastReadTime;

    /**
     * The branch is picked from this instance's fields alone, so the other item must hold the same
     * parts. When this item has neither an ad nor an activity, the result is false even when
     * compared with itself.
     */
    public boolean isSameObject(OppContent that) {
        boolean result;
        if (this.advert != null && this.activity != null) {
            result = this.advert.id.equals(that.advert.id) && this.activity.id == that.activity.id;
        } else if (this.advert != null) {
            result = this.advert.id.equals(that.advert.id);
        } else if (this.activity != null) {
            result = this.activity.id == that.activity.id;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Builds a key from both ids, leaving a part empty when it is absent. For example, ad "a1"
     * with activity 7 gives "advert#a1;activity#7", and activity 7 alone gives
     * "advert#;activity#7".
     */
    public static String generateId(OppContent oppContent) {
        StringBuilder idBuilder = new StringBuilder();
        idBuilder.append("advert#");
        if (oppContent.advert != null) {
            idBuilder.append(oppContent.advert.id);
        }
        idBuilder.append(";");
        idBuilder.append("activity#");
        if (oppContent.activity != null) {
            idBuilder.append(oppContent.activity.id);
        }
        return idBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Two items with the same ad and activity ids are equal even when they are different
        // instances. Non-OppContent arguments fall back to Object identity, which gives false.
        if (o instanceof OppContent) {
            OppContent another = (OppContent) o;
            String anotherId = generateId(another);
            return anotherId.equals(generateId(this));
        }
        return super.equals(o);
    }

    /**
     * 按展示频率判断这次是否可以展示
     */
    public boolean canShow() {
        boolean canShow = true;
        // The close flag and close time come from persisted preferences keyed by this content. An
        // item that was never closed passes every frequency type except an unknown one.
        boolean isClosed = OppActPrefs.getInstance().isClosed(this);
        long closedTime = OppActPrefs.getInstance().getClosedTime(this);
        long currTime = System.currentTimeMillis();

        // A single-show activity stays hidden for good once it has been closed.
        if (activity.frequencyType == OppAct.FREQUENCY_TYPE_SINGLE) {
            // 单次，只要关闭过就不展示了
            if (isClosed) {
                Logging.w("IOppModule", "活动" + activity.desc() + "展示频率为单次，上次已经关闭，这次不再展示");
                canShow = false;
            }
        } else if (activity.frequencyType == OppAct.FREQUENCY_TYPE_DAY) {
            // 每天，关闭过且跟上次在同一天就不展示，其他情况都显示
            if (isClosed) {
                // The check is by calendar day, not by 24 hours. An item closed at 23:50 can show
                // again at 00:10.
                boolean isSameDay = DateTimeUtil.isSameDay(currTime, closedTime);
                if (isSameDay) {
                    Logging.w("IOppModule", "活动" + activity.desc() + "展示频率为每天，上次关闭时间为" + DateTimeUtil.millsToTime(closedTime) + "，这次不再展示，等明天吧");
                    canShow = false;
                } else {
                    Logging.d("IOppModule", "活动" + activity.desc() + "展示频率为每天，上次关闭时间为" + DateTimeUtil.millsToTime(closedTime) + "，已经隔天了，这次可以展示了");
                }
            }
        } else if (activity.frequencyType == OppAct.FREQUENCY_TYPE_DAYS) {
            if (isClosed) {
                int gap = 0;
                int days = 0;
                // 几天时，关闭过且当前时间据上次关闭时间的间隔天数如果小于几天，不展示
                days = StringUtils.isNotBlank(activity.frequencyParam) ? NumberUtils.parseInt(activity.frequencyParam, 0) : 0;
                gap = DateTimeUtil.dayGap(closedTime, currTime);
                // For example, with frequencyParam "3" and a close two days ago, the gap is 2,
                // which is less than 3, so the item stays hidden until the gap reaches 3.
                if (gap >= days) {
                    Logging.w("IOppModule", "活动" + activity.desc() + "展示频率为间隔" + days + "天，上次关闭时间为" + DateTimeUtil.millsToTime(closedTime) + "，已经隔了" + gap + "天了，这次可以展示了");
                } else {
                    Logging.w("IOppModule", "活动" + activity.desc() + "展示频率为间隔" + days + "天，上次关闭时间为" + DateTimeUtil.millsToTime(closedTime) + "，这次不再展示");
                    canShow = false;
                }
            }
        } else if (activity.frequencyType == OppAct.FREQUENCY_TYPE_MONTH) {
            // 每月，关闭过且跟上次在同一个月就不展示，其他情况都显示
            if (isClosed) {
                // Like the daily rule, this compares calendar months. A close on the last day of a
                // month allows showing on the first day of the next month.
                boolean isSameMonth = DateTimeUtil.isInTheSameMonth(closedTime, currTime);
                if (isSameMonth) {
                    Logging.w("IOppModule", "活动" + activity.desc() + "展示频率为每月，上次关闭时间为" + DateTimeUtil.millsToTime(closedTime) + "，这次不再展示，等下个月吧");
                    canShow = false;
                } else {
                    Logging.w("IOppModule", "活动" + activity.desc() + "展示频率为每月，上次关闭时间为" + DateTimeUtil.millsToTime(closedTime) + "，已经到了下个月了，这次可以展示了");
                }
            }
        } else if (activity.frequencyType == OppAct.FREQUENCY_TYPE_NO_LIMIT) {
            // 无限制，依旧展示
            Logging.d("IOppModule", "活动" + activity.desc() + "展示频率没有限制，这次依旧展示");
        } else {
            // Any frequencyType outside 0 to 4 hides the item, so a new code sent by the server
            // keeps it hidden until it is handled here.
            Logging.e("IOppModule", "活动" + activity.desc() + "展示频率只支持不限制(0)、单次(1)、每天(2)，当前频率为" + activity.frequencyType);
            canShow = false;
        }
        return canShow;
    }

    @Override
    public String toString() {
        return "OppContent{" +
                "type=" + type +
                ", advert=" + advert +
                ", activity=" + activity +
                ", lastReadTime=" + lastReadTime +
                ", isShow=" + isShow +
                '}';
    }
}
