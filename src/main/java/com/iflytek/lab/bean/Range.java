/*
 * A mutable half-open interval of int positions; the shifting and setting methods change it in
 * place and return it so calls can be chained, and the copy constructor gives a separate instance.
 */
package com.iflytek.lab.bean;

/**
 * A half-open range of positions [start, end).
 */
public class Range {
    public int start;
    public int end;

    public Range() {
    }

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public Range(Range range) {
        this(range.start, range.end);
    }

    /** Moves this range by the offset; returns this. */
    public Range plusOffset(int offset) {
        start += offset;
        end += offset;
        return this;
    }

    /** Moves this range back by the offset; returns this. */
    public Range subOffset(int offset) {
        return plusOffset(-offset);
    }

    public Range setStart(int start) {
        this.start = start;
        return this;
    }

    public Range setEnd(int end) {
        this.end = end;
        return this;
    }

    public int length() {
        return end - start;
    }

    public boolean isEmpty() {
        // A reversed range such as [5, 3) counts as empty, though length() then gives -2.
        return end <= start;
    }

    public boolean contains(int pos) {
        // The end is excluded: [2, 5) holds 2, 3 and 4 but not 5.
        return pos >= start && pos < end;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Range && ((Range) o).start == start && ((Range) o).end == end;
    }

    @Override
    public int hashCode() {
        return start * 31 + end;
    }

    @Override
    public String toString() {
        return "Range[" + start + ", " + end + ")";
    }
}
