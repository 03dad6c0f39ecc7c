package com.alnedex.hmreader.app.biz.share.model;

/**
 * The share content under the name part of the app imports it by; the description is its text.
 */
public class ShareContent extends com.alnedex.hmreader.app.biz.share.a.ShareContent {

    public void setDescription(String description) {
        setText(description);
    }
}
