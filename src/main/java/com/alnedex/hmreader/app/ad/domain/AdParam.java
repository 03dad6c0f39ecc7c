/*
 * Public-field holder of one ad slot's settings, marked @Keep so code shrinking leaves its class
 * and field names intact.
 */
package com.alnedex.hmreader.app.ad.domain;

import android.support.annotation.Keep;

/**
 * 广告位参数：运营位下发的广告配置
 */
@Keep
public class AdParam {

    public String id;

    /**
     * 广告位ID
     */
    public String unitId;

    /**
     * 广告平台类型，"2" 为不展示广告
     */
    public String platformType;

    /**
     * 广告宽度，0 时取屏幕宽度
     */
    public int w;
}
