/*
 * Public-field holder of one ad's text, image address, source and link targets.
 */
package com.alnedex.hmreader.app.ad.domain;

/**
 * 一条广告的展示数据
 */
public class AdData<T> {

    public String title;

    public String imgUrl;

    /**
     * 广告来源标识
     */
    public String source;

    public String deeplink;

    public String landingUrl;
}
