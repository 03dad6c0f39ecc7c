/*
 * Plain record of one search keyword, with a nullable Long id and a long time, each with a getter
 * and setter over the same public field.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 搜索历史中的一个关键词，time 为最近一次搜索的时间。
 */
public class WebSearchHistory {

    public Long id;
    public String keyword;
    public long time;

    public WebSearchHistory() {
    }

    /**
     * Sets all three fields as given; nothing in this class refreshes time when the same keyword
     * is searched again.
     */
    public WebSearchHistory(Long id, String keyword, long time) {
        this.id = id;
        this.keyword = keyword;
        this.time = time;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
