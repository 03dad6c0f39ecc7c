/*
 * Holds one row's search hits: the row number within the source, the row's text and offset, the
 * keyword, and the positions found. Each range is already shifted by offset.
 */
package com.alnedex.hmreader.search;

import com.iflytek.lab.bean.Range;

import java.io.Serializable;
import java.util.ArrayList;

public class Match implements Serializable {

    /**
     * 标识
     */
    public final int index;

    /**
     * 全文
     */
    public final String text;

    /**
     * 全文 offset，即全文的起始位置，range 已加上此偏移
     */
    public final int offset;

    /**
     * 搜索的关键字
     */
    public final String keyword;

    /**
     * 搜索结果所在的位置
     */
    public ArrayList<Range> ranges;


    public Match(int index, String text, int offset, String keyword) {
        this.index = index;
        this.text = text;
        this.offset = offset;
        this.keyword = keyword;
    }

    /**
     * Ignores null and creates the list on first use, so ranges stays null for a Match that has no
     * hits.
     */
    public void addRange(Range range) {
        if (range != null) {
            if (ranges == null) {
                ranges = new ArrayList<>(15);
            }
            ranges.add(range);
        }
    }
}
