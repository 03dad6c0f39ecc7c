/*
 * Stores one user's auto-buy setting for one book, with the switch kept as the string "1" or "0"
 * and a first flag. The no-argument constructor starts with empty ids and names, the switch on,
 * and first true. isAutoBuy gives a null-safe yes or no for a given setting.
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

/**
 * 自动购买实体类
 *
 */
@Keep
public class AutoBuyInfo {

    public static final String AUTO_BUY_TRUE = "1";
    public static final String AUTO_BUY_FALSE = "0";

    private Long id;
    private String userId;
    private String bookId;
    private String bookName;
    private String switchValue;
    private boolean first;

    public AutoBuyInfo() {
        this.userId = "";
        this.bookId = "";
        this.bookName = "";
        this.switchValue = AUTO_BUY_TRUE;
        this.first = true;
    }

    public AutoBuyInfo(Long id, String userId, String bookId, String bookName, String switchValue, boolean first) {
        this.id = id;
        this.userId = userId;
        this.bookId = bookId;
        this.bookName = bookName;
        this.switchValue = switchValue;
        this.first = first;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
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

    public String getSwitchValue() {
        return switchValue;
    }

    public void setSwitchValue(String switchValue) {
        this.switchValue = switchValue;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    /**
     * Same field as isFirst.
     */
    public boolean getFirst() {
        return this.first;
    }

    /**
     * Returns true only for a non-null info whose switchValue is exactly "1". A null info, a null
     * switchValue or any other string such as "0" or "true" gives false.
     */
    public static boolean isAutoBuy(AutoBuyInfo autoBuyInfo) {
        return autoBuyInfo != null && AUTO_BUY_TRUE.equals(autoBuyInfo.getSwitchValue());
    }
}
