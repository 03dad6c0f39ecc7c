/*
 * Contract for turning one input string into an extracted string.
 */
package com.alnedex.hmreader.app.biz.book.bean;

public interface HMExtractor {
    /**
     * 抽取
     */
    String extract(String in);

}
