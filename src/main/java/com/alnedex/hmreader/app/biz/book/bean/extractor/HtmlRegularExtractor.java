/*
 * Removes from the input every match of a regular expression fixed at construction; a blank
 * expression is rejected with IllegalArgumentException.
 */
package com.alnedex.hmreader.app.biz.book.bean.extractor;

import com.iflytek.lab.util.StringUtils;

import java.util.regex.Pattern;

/**
 * Describe: 正则表达式抽取器
 */
public class HtmlRegularExtractor extends HtmlExtractor {

    private final String mRegular;
    private final Pattern mPattern;

    /**
     * @param regular 正则表达式 必须
     */
    public HtmlRegularExtractor(String regular) {
        if (StringUtils.isBlank(regular)) {
            throw new IllegalArgumentException("RegularPattern: regular is blank");
        }
        this.mRegular = regular;
        this.mPattern = Pattern.compile(mRegular);
    }

    @Override
    public String extract(String in) {
        // Returns the input with all matches deleted; pattern \s+ on input a b gives ab.
        return mPattern.matcher(in).replaceAll("");
    }
}
