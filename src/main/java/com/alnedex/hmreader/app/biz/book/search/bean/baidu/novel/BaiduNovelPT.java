/*
 * Carries the ids of the next and previous chapters.
 */
package com.alnedex.hmreader.app.biz.book.search.bean.baidu.novel;

import android.support.annotation.Keep;

@Keep
public class BaiduNovelPT {

    public String next_cid;

    public String pre_cid;
}
