/*
 * A search suggestion bean; type is a string, so ordering by it depends on how callers compare it.
 */
package com.alnedex.hmreader.app.biz.book.bean;

import android.support.annotation.Keep;

/**
 * 搜索联想词
 */
@Keep
public class SuggestInfo {
    public String keyword;
    public String type;     // "1": 书名，排序时类型大的在前
}
