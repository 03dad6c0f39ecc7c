package com.alnedex.hmreader.app.biz.book.bean;

/**
 * Describe: 规则匹配器
 */
public interface HMMatcher {

    /**
     * 是否匹配
     *
     * @return true：匹配，false：不匹配
     */
    boolean isMatch(String in);

    /**
     * 匹配到的字符串大小
     *
     * @return >0：正确，0：不匹配
     */
    int matchSize(String in);
}
