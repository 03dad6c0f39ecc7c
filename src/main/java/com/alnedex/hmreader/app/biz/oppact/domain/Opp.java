/*
 * Models one placement slot returned for an opportunity position. The slot's posId is matched
 * against the POS_ID constants, and posContent holds the ads or activities to show there. adStart
 * and adInterval set where rotation begins and how far apart items are placed.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

import java.util.List;

/**
 * OppAct(机会位，广告位)
 */
@Keep
public class Opp {

    /*******************posId*************************/
    // 无对应的佳位，都是无用信息
    public static final int POS_ID_NONE = -1;

    // 签到
    public static final int POS_ID_TYPE_SIGN = 1;

    // 单按钮信息提示框
    public static final int POS_ID_TYPE_DIALOG = 2;

    // 欢迎页(开屏)
    public static final int POS_ID_TYPE_SPLASH = 3;

    // 书架推荐位
    public static final int POS_ID_TYPE_SHELF_BOOKS = 4;

    // 书架Banner位
    public static final int POS_ID_TYPE_SHELF_BANNER = 5;

    // 我的音色
    public static final int POS_ID_TYPE_MY_VOICE = 18;

    // 锚点的Banner位
    public static final int POS_ID_ANCHOR_BANNER = 20;

    // 悬浮位置
    public static final int POS_ID_FLOAT_WINDOW = 21;

    /**
     * Expected to hold one of the POS_ID constants, with POS_ID_NONE (-1) marking a slot that has
     * no matching position.
     */
    public int posId;

    /**
     * Each entry is an OppContent that carries either an ad, an activity or both, and is filtered
     * through OppContent.canShow.
     */
    public List<OppContent> posContent;

    // 广告开始轮播位置
    public int adStart;

    // 广告轮播间隔
    public int adInterval;

    @Override
    public String toString() {
        return "Opp{" +
                "posId=" + posId +
                ", posContent=" + posContent +
                ", adStart=" + adStart +
                ", adInterval=" + adInterval +
                '}';
    }

}
