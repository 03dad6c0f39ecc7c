package com.alnedex.hmreader.app.biz.common.domain;

/**
 * One tab of the main screen, as listed in the bundled tab.json: its name, and the type that
 * picks the page it shows (shelf, store, anchor, mine, or web with its url).
 */
public class TabInfo {

    public String name;
    public String type;
    /**
     * Read only for the web type; the other types leave it unused.
     */
    public String url;
}
