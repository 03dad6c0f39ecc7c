/*
 * Holds a URL extraction rule: a type of TYPE_REGULAR or TYPE_QUERY_PARAMETERS, a rule string and
 * a map from string to string.
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

import java.util.Map;

@Keep
public class UrlExtractRule {

    public static final String TYPE_REGULAR = "0";
    public static final String TYPE_QUERY_PARAMETERS = "1";

    /**
     * {@link #TYPE_QUERY_PARAMETERS},{@link #TYPE_REGULAR}
     */
    public String type;

    public String rule;

    public Map<String, String> fieldDescriptor;

}
