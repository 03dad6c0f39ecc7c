package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

/**
 * 版权信息
 */
@Keep
public class CopyRightInfo {
    private long id;
    private String name;
    /**
     * The detail page shows content only when show is true.
     */
    private String content;
    private boolean show;           // 是否展示版权
    public String tpCopyright;      // 第三方版权
    public String fileSize;
    public long publishDate;
    public String bookNumber;       // ISBN
    public String publisher;        // 出版社

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
