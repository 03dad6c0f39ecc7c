/*
 * Supplies text segments indexed from 0 to getTextCount minus one; GrepObservable reads each
 * returned segment's text without a null check.
 */
package com.alnedex.hmreader.search;

public interface SearchSource {

    int getTextCount();

    TextSegment getGrepContent(int segment);
}
