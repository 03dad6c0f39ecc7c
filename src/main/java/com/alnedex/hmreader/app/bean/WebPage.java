package com.alnedex.hmreader.app.bean;

/**
 * A page loaded in the web view, with its html once it is read.
 */
public class WebPage {
    public String url;
    /**
     * Null until the page is read; the one-argument constructor leaves it so.
     */
    public String html;

    public WebPage(String url) {
        this.url = url;
    }

    public WebPage(String url, String html) {
        this.url = url;
        this.html = html;
    }
}
