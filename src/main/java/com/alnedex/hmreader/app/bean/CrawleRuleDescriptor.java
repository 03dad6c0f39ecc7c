/*
 * Groups CrawlerRule entries under a type string, defined as TYPE_PARALLEL "0" or TYPE_SERIAL "1".
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class CrawleRuleDescriptor {
    public static final String TYPE_PARALLEL = "0";
    public static final String TYPE_SERIAL = "1";

    public String type;
    public List<CrawlerRule> rules;
}
