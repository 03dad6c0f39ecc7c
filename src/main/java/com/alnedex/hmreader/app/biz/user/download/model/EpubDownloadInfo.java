/*
 * Download data for an EPUB as returned by the book API: free and full paths, order status and
 * secret key, plus a helper that joins a path to the configured file-server base.
 */
package com.alnedex.hmreader.app.biz.user.download.model;

import com.alnedex.hmreader.app.biz.config.AppConfigHelper;

public class EpubDownloadInfo {
    public String bookId;
    public String freeUrl;
    public String allUrl;
    public int orderStatus;// 1则表示已经购买
    public String secretKey;


    public final boolean isOrdered() {
        return this.orderStatus == 1;
    }


    public String buildUrl(String fullUrl) {
        String baseUrl = AppConfigHelper.getFastdfsUrl();
        // Adds a slash only when the base lacks one: base "files/" with "a.epub" gives
        // "files/a.epub", and so does base "files". A null base takes the else branch and yields
        // "null/a.epub".
        if (baseUrl != null && baseUrl.endsWith("/")) {
            return baseUrl + fullUrl;
        } else {
            return baseUrl + "/" + fullUrl;
        }
    }

    @Override
    public String toString() {
        return "EpubDownLoadInfo{" +
                "bookId='" + bookId + '\'' +
                ", freeUrl='" + freeUrl + '\'' +
                ", allUrl='" + allUrl + '\'' +
                ", isOrder=" + orderStatus +
                ", secretKey='" + secretKey + '\'' +
                '}';
    }
}
