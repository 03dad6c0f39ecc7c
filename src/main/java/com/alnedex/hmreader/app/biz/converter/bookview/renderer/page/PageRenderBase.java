/*
 * Base for page renderers. It supplies the shared margin, a visited-index set for each instance,
 * and a canDraw hook. canDraw returns true here, so subclasses take their full-draw path unless
 * they override it. The visited set is emptied after every render, so isVisited only covers
 * indices recorded since the last render.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.AbstractPageRenderer;

/**
 * 页面绘制基类
 */
public abstract class PageRenderBase extends AbstractPageRenderer {

    //页面边距
    static final float margin = CommonUtils.dp2px(HMApp.getApp(), 5f);

    private PageIndexSet visited = new PageIndexSet();

    /**
     * 获取页面是否通过下标访问过
     */
    protected boolean isVisited(int index) {
        return visited.contains(index);
    }

    protected boolean canDraw(HMCanvas canvas, ColorOrBitmapBackground bg) {
        return true;
    }

    @Override
    protected void onAfterRender(HMCanvas canvas, ColorOrBitmapBackground bg, BookViewAttrs state, PageViewState attr) {
        super.onAfterRender(canvas, bg, state, attr);
        // Runs after the parent's post-render step, so later renders start with an empty set.
        clearVisited();
    }

    /**
     * 清除通过下标访问过的页面
     */
    public void clearVisited() {
        visited.clear();
    }

}
