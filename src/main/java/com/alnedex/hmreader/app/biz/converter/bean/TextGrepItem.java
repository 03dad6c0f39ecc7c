/*
 * Immutable pair of an integer offset and a text string, both stored as passed.
 */
package com.alnedex.hmreader.app.biz.converter.bean;

public class TextGrepItem {

    //偏移量
    public final int mOffset;
    //文本
    public final String mContent;


    public TextGrepItem(int offset, String content) {
        mOffset = offset;
        mContent = content;
    }

}
