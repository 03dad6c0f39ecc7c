/*
 * Pairs a list of website matchers with the isLocal flag given at construction; both fields stay
 * public and mutable.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import com.alnedex.hmreader.app.biz.book.bean.model.WebsiteMatcher;

import java.util.List;

public class WebMatcherWrapper {

    public List<WebsiteMatcher> mWebsiteMatchers;
    public boolean isLocal;

    public WebMatcherWrapper(List<WebsiteMatcher> websiteMatchers, boolean isLocal) {
        this.mWebsiteMatchers = websiteMatchers;
        this.isLocal = isLocal;
    }
}
