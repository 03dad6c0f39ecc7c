package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A novel site of the crawl rules (rule_config.json): the urls it answers and its plates.
 */
@Keep
public class WebBookSite {
    public String siteId;
    public String name;
    /**
     * Patterns for this site's urls. Each plate carries its own patterns for one kind of page.
     */
    public List<String> urlMatchRegxs;
    public List<WebPlate> plates;
}
