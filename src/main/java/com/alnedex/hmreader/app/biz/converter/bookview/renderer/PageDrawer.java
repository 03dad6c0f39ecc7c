package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;

/**
 * 页面绘制
 *
 */
public interface PageDrawer {

    // 绘制页面
    BookViewEventNode drawPage(HMCanvas canvas, ColorOrBitmapBackground background, BookViewAttrs attrs, PageViewState renderContext);
}
