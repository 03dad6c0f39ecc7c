/*
 * Plain data holder for one chapter purchase: seven public fields, all Strings except the nullable
 * Long id, each with a getter and setter. One constructor sets nothing and the other sets every
 * field as given.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 一条章节购买记录。
 */
public class PurchaseRecordInfo {

    public Long id;
    public String userId;
    public String bookId;
    /**
     * A String here, while ICatalogItem.getChapterId returns an int, so matching the two needs a
     * conversion by the caller.
     */
    public String chapterId;
    public String chapterName;
    public String bookToken;
    /**
     * Stored as a String, not a number, so it is kept and returned in whatever text form the
     * caller supplied; nothing here parses or orders it.
     */
    public String createTime;

    public PurchaseRecordInfo() {
    }

    public PurchaseRecordInfo(Long id, String userId, String bookId, String chapterId, String chapterName, String bookToken, String createTime) {
        this.id = id;
        this.userId = userId;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.bookToken = bookToken;
        this.createTime = createTime;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getBookToken() {
        return bookToken;
    }

    public void setBookToken(String bookToken) {
        this.bookToken = bookToken;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
