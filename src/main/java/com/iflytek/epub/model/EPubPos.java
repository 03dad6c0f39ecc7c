/*
 * Marks a reading position as a spine entry index plus an element index inside that spine entry.
 */
package com.iflytek.epub.model;

public class EPubPos {
    /**
     * 当前内容spine元素索引
     */
    public int spineIndex;

    /**
     * 当前内容在spine元素中的索引
     */
    public int elementIndex;


    public int getSpineIndex() {
        return spineIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }
}
