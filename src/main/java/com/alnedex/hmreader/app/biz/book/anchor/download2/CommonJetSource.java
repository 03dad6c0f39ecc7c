/*
 * Download source for common.jet. Its key is the constant COMMON.JET whatever the URL, and the URL
 * can still be set so a blank one is replaced once the system config loads.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download2;

import com.alnedex.hmreader.common.download2.Downloadable;

public class CommonJetSource implements Downloadable {

    private String downloadUrl;

    public CommonJetSource(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String getDownloadableUrl() {
        return downloadUrl;
    }

    @Override
    public String getDownloadKey() {
        return "COMMON.JET";
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
