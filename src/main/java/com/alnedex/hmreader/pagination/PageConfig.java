/*
 * Holds the fixed layout settings for one page of text: margins and edges, gaps, padding, indent,
 * text size and the text itself. Values are gathered in the mutable Builder and copied once by
 * build. PageCutter reads them to place characters, and matches tells whether an existing layout
 * still fits the same input.
 */
package com.alnedex.hmreader.pagination;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Pagination Params
 */
public class PageConfig implements Serializable {
    public final int startIndex;
    public final int endIndex;
    /**
     * The first row's baseline is originY + topPadding, and the first PageLine gets originY as its
     * lineTop.
     */
    public final float originY;
    /**
     * Rows start at leftMargin, plus indent for a natural paragraph's first row; rightEdge -
     * leftMargin is the width each justified row is stretched to.
     */
    public final float leftMargin;
    public final float rightEdge; // right width
    /**
     * Added to originY for the first baseline; in layoutLines each PageLine is bottomEdge -
     * topPadding tall.
     */
    public final float topPadding;
    public final float bottomEdge;
    /**
     * In PageCutter paragraphGap is added to the baseline step after a wrapped row, and lineGap
     * after a line break starts a new natural paragraph.
     */
    public final float paragraphGap;
    public final float lineGap;
    /**
     * Each row's box reaches pad / 2 above the text top and 1.5 * pad below the baseline, so a row
     * is textSize + 2 * pad tall.
     */
    public final float pad; // lineheight part
    public final float indent;
    public final float textSize;
    public final int pageBreakMode;
    public final String text;

    private PageConfig(Builder builder) {
        startIndex = builder.startIndex;
        endIndex = builder.endIndex;
        originY = builder.originY;
        leftMargin = builder.leftMargin;
        rightEdge = builder.rightEdge;
        topPadding = builder.topPadding;
        bottomEdge = builder.bottomEdge;
        paragraphGap = builder.paragraphGap;
        lineGap = builder.lineGap;
        pad = builder.pad;
        indent = builder.indent;
        textSize = builder.textSize;
        pageBreakMode = builder.pageBreakMode;
        text = builder.text;
    }

    /**
     * Configs match when start and end indices are equal, text sizes differ by less than 0.001 and
     * the texts are equal, two nulls counting as equal. Margins, gaps and the other fields are
     * ignored, so changing only them still matches. The int fields are widened to float for the
     * comparison.
     */
    public boolean matches(float startIndex, float endIndex, float textSize, String text) {
        return this.startIndex == startIndex
                && this.endIndex == endIndex
                && Math.abs(textSize - this.textSize) < 0.001
                && TextUtils.equals(this.text, text);
    }

    /**
     * A null argument never matches.
     */
    public boolean matches(PageConfig paginationParams) {
        return paginationParams != null
                && matches(paginationParams.startIndex, paginationParams.endIndex, paginationParams.textSize, paginationParams.text);
    }

    /**
     * Each field keeps Java's default, zero or null for text, until its setter runs; setters
     * return the builder for chaining, and each build call makes a new config from the current
     * values.
     */
    public static final class Builder {
        public int startIndex;
        public int endIndex;
        public float originY;
        public float leftMargin;
        public float rightEdge;
        public float topPadding;
        public float bottomEdge;
        public float paragraphGap;
        public float lineGap;
        public float pad;
        public float indent;
        public float textSize;
        public int pageBreakMode;
        public String text;

        public Builder() {
        }

        public Builder setStartIndex(int val) {
            startIndex = val;
            return this;
        }

        public Builder setEndIndex(int val) {
            endIndex = val;
            return this;
        }

        public Builder setOriginY(float val) {
            originY = val;
            return this;
        }

        public Builder setLeftMargin(float val) {
            leftMargin = val;
            return this;
        }

        public Builder setRightEdge(float val) {
            rightEdge = val;
            return this;
        }

        public Builder setTopPadding(float val) {
            topPadding = val;
            return this;
        }

        public Builder setBottomEdge(float val) {
            bottomEdge = val;
            return this;
        }

        public Builder setParagraphGap(float val) {
            paragraphGap = val;
            return this;
        }

        public Builder setLineGap(float val) {
            lineGap = val;
            return this;
        }

        public Builder setPad(float val) {
            pad = val;
            return this;
        }

        public Builder setIndent(float val) {
            indent = val;
            return this;
        }

        public Builder setTextSize(float val) {
            textSize = val;
            return this;
        }

        public Builder setPageBreakMode(int val) {
            pageBreakMode = val;
            return this;
        }

        public Builder setText(String val) {
            text = val;
            return this;
        }

        public PageConfig build() {
            return new PageConfig(this);
        }
    }
}
