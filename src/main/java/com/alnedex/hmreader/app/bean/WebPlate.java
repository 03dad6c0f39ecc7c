package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * One kind of page of a site ("1" book, "2" catalog, "3" chapter): the urls it matches, how ids
 * are taken from them and how each field is crawled from the html.
 */
@Keep
public class WebPlate {
    public String name;
    public String type;
    public List<String> urlMatchRegxs;
    public List<UrlExtractRule> urlExtractRules;
    public Map<String, CrawleRuleDescriptor> crawleRuleDescriptor;

    /**
     * A page of none of the known kinds (book, catalog, chapter).
     */
    public boolean isInvalidPage() {
        // A null type also counts as invalid, since calling equals on the literals never throws.
        return !"1".equals(type) && !"2".equals(type) && !"3".equals(type);
    }
}
