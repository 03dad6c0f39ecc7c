/*
 * Pairs a rule string with a type code, TYPE_XPATH "0" or TYPE_REGEX "1".
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

@Keep
public class CrawlerRule {
    public static final String TYPE_XPATH = "0";
    public static final String TYPE_REGEX = "1";

    public String type;
    public String rule;
}
