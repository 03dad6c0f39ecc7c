/*
 * Holds one chapter payload of a novel response: text lines, neighbouring chapter ids, title and
 * access flags.
 */
package com.alnedex.hmreader.app.biz.book.search.bean.baidu.novel;

import android.support.annotation.Keep;

@Keep
public class BaiduNovelData {

    public BaiduNovelPT pt;

    public String chapter_index;

    public String has_buy;

    public String[] content;

    public Boolean is_login;

    public Boolean readAuthority;

    public String free;

    public String title;
}
