/*
 * Chapter indexes count from 1; -1 is reserved as invalid.
 */
package com.iflytek.lab.widget.bookview;

public interface IChapterIndex {
    /**
     * 第一章下标
     */
    int INDEX_FIRST = 1;
    /**
     * 无效的章节下标
     */
    int INDEX_INVALID = -1;
}
