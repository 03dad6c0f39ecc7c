/*
 * Top-level response wrapper: an error number plus the chapter payload.
 */
package com.alnedex.hmreader.app.biz.book.search.bean.baidu.novel;

import android.support.annotation.Keep;

@Keep
public class BaiduNovelResp {

    public int errno;

    public BaiduNovelData data;
}
