/*
 * Serializable author record with id, name, icon path, summary, view count and update time, all
 * held as strings. The view count and update time have setters only. @Keep stops code shrinking
 * from removing or renaming the class.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.UrlUtils;

import java.io.Serializable;

/**
 * 作者信息
 */
@Keep
public class Author implements Serializable {
    private String authorId;
    private String name;
    private String iconUrl;
    private String summary;
    private String pviews;
    private String updateTime;

    /**
     * 拼接出头像的绝对地址
     * @param domain 域名
     */
    public String absoluteIconUrl(String domain) {
        // The icon URL is resolved against the given domain by UrlUtils; the stored iconUrl itself
        // is not changed.
        return UrlUtils.resolveUrl(domain, iconUrl);
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPviews(String pviews) {
        this.pviews = pviews;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
