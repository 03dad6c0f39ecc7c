/*
 * Adapts either a single string or a list of text segments to SearchSource. The segments are kept
 * in an owned ArrayList, so reads by index take constant time.
 */
package com.alnedex.hmreader.app.biz.book.reading.bean;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.search.SearchSource;
import com.alnedex.hmreader.search.TextSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个应该全用ArrayList,保证读取时可以快速的进行
 */
public class NormalTextGrepSource implements SearchSource {
    private final List<TextSegment> mItems;

    /**
     * 由单个字符串构造
     */
    public NormalTextGrepSource(String single) {
        this.mItems = new ArrayList<>(1);
        // The whole string becomes one segment, so getTextCount returns 1.
        mItems.add(new TextSegment(0, single));
    }

    public NormalTextGrepSource(List<TextSegment> items) {
        // Null or empty input gives an empty source. Otherwise the list is copied, so later
        // changes to the caller's list do not show here.
        if (ListUtils.isEmpty(items)) {
            this.mItems = new ArrayList<>();
        } else {
            this.mItems = new ArrayList<>(items);
        }
    }

    @Override
    public int getTextCount() {
        return mItems.size();
    }

    @Override
    public TextSegment getGrepContent(int index) {
        // The index must be in [0, getTextCount()), or ArrayList throws IndexOutOfBoundsException.
        return mItems.get(index);
    }
}
