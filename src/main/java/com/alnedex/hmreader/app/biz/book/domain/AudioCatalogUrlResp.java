/*
 * Plain data object that carries a domain string and a url string.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

@Keep
public class AudioCatalogUrlResp {
    public String domain;

    public String url;
}
