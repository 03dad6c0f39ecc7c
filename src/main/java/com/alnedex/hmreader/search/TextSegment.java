/*
 * Pairs a segment's text with its start offset, which GrepObservable adds to every hit position
 * found in that text.
 */
package com.alnedex.hmreader.search;

public class TextSegment {

    public final int offset;
    public final String text;

    public TextSegment(int offset, String text) {
        this.offset = offset;
        this.text = text;
    }
}
