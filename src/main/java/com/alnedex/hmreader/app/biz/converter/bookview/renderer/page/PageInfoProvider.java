package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

/**
 * 页面信息提供器
 */
public abstract class PageInfoProvider extends PageRenderBase {

    /**
     * 页面的起始位置
     */
    public abstract int getStartPosition();

    /**
     * 页面的结束位置
     */
    public abstract int getEndPosition();

    /**
     * 页面所在的章节
     */
    public abstract int getChapterIndex();

}
