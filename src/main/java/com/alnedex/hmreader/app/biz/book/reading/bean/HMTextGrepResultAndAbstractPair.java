/*
 * Pairs a list of per-chapter search results with the snippets cut from them, so both travel as
 * one value.
 */
package com.alnedex.hmreader.app.biz.book.reading.bean;

import com.iflytek.lab.bean.Pair;

import java.util.List;

/**
 * 检索结果与摘要的组合
 * first为结果本身{@link TextGrepResultItem}列表，second为摘要{@link TextGrepAbstractItem}列表
 */
public class HMTextGrepResultAndAbstractPair extends Pair<List<TextGrepResultItem>, List<TextGrepAbstractItem>> {
    public HMTextGrepResultAndAbstractPair(List<TextGrepResultItem> first, List<TextGrepAbstractItem> second) {
        super(first, second);
    }
}
