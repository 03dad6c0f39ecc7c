/*
 * Holds the details of taking part in an activity: the activity name, an int bookToken, a
 * description and a picture URL, with plain getters and setters. @Keep shields it from code
 * shrinking.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

@Keep
public class ParticipateInfo {

    private String activityName;

    private int bookToken;

    private String description;
    private String picUrl;

    public String getActivityName() {
        return activityName;
    }

    public int getBookToken() {
        return bookToken;
    }

    public String getDescription() {
        return description;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setBookToken(int bookToken) {
        this.bookToken = bookToken;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
