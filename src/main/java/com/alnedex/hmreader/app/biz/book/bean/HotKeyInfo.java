/*
 * A search hot-word bean filled through setters; type is read only through isOperate, and id is
 * written but never read here.
 */
package com.alnedex.hmreader.app.biz.book.bean;

import android.support.annotation.Keep;

/**
 * 搜索热词
 */
@Keep
public class HotKeyInfo {
    private String id;
    private String name;
    private String type;    // "1": 运营位配置的热词
    private String source;  // "0": 书城书籍

    public boolean isOperate() {
        // The constant comes first, so a null type returns false instead of throwing.
        return "1".equals(type);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
