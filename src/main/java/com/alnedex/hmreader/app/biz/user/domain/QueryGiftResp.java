/*
 * Holds the gift list from a query result as a public field.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 礼品（代金券）查询结果
 */
@Keep
public class QueryGiftResp {

    public List<GiftBean> list;
}
