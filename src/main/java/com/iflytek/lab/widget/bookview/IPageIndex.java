/*
 * Page indexes count from 0; negative values are reserved markers.
 */
package com.iflytek.lab.widget.bookview;

public interface IPageIndex {
    /**
     * 第一页的index
     */
    int INDEX_FIRST = 0;
    /**
     * 前一章的最后一页的index
     */
    int INDEX_PREV_CHAPTER_LAST_PAGE = -2;
    /**
     * 无效的index值
     */
    int INDEX_INVALID = -1;
}
