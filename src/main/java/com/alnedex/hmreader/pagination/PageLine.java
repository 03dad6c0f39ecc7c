/*
 * Groups consecutive laid-out rows, held as LineSegments, into one block of the page.
 * PageCutter.createLine sets its bounds, layoutLines appends segments and then fills index and
 * count, and getStart and getEnd report the text range the block covers.
 */
package com.alnedex.hmreader.pagination;

import com.iflytek.lab.util.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 记录一行
 */
public class PageLine implements Serializable {
    public final PageConfig config;

    /**
     * count is the page's total number of lines and index this line's place; both are set only
     * after all lines exist.
     */
    public int count;
    public int index;
    public float left, top, right, bottom;

    // 本行上的文本段
    public ArrayList<LineSegment> segments;

    // 行的起始偏移
    public float lineTop;

    public PageLine(PageConfig config) {
        this.config = config;
    }

    /**
     * The list is created on the first add; null segments are ignored.
     */
    public void addSegment(LineSegment seg) {
        if (seg == null) {
            return;
        }

        if (segments == null) {
            segments = new ArrayList<>();
        }

        segments.add(seg);
    }

    /**
     * Reads the first and last segment's paragraph, so every segment must have one; an empty line
     * reports 0 for both.
     */
    public int getStart() {
        if (!ListUtils.isEmpty(segments)) {
            return segments.get(0).paragraph.start;
        }

        return 0;
    }

    public int getEnd() {
        if (!ListUtils.isEmpty(segments)) {
            return segments.get(segments.size() - 1).paragraph.end;
        }

        return 0;
    }
}
