/*
 * Bookstore channel record with id, title, page URL and code. code is a public field with no
 * accessors and is read and written directly. @Keep holds the class through code shrinking.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

/**
 * 书城栏目
 */
@Keep
public class Channel {
    private String id;
    private String title;   // 栏目标题
    private String url;     // 栏目页面地址
    public String code;     // 栏目编码，运营链接按它定位栏目

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
