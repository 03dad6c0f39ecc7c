/*
 * Locates a site's catalog by site id, url and rule text.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.iflytek.lab.util.StringUtils;

import java.io.Serializable;

@Keep
public class SiteCatalogInfo implements Serializable {

    public Long siteId;
    public String url;
    public String ruleInfo;

    /**
     * Rough size estimate: 4 plus the url's length, with nothing added for siteId or ruleInfo.
     */
    public int sizeOf() {
        int total = 4;
        total += StringUtils.length(url);
        return total;
    }
}
