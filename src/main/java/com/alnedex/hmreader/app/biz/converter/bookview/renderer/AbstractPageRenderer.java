/*
 * Template for page renderers in which drawPage is final and fixes the order of work. The
 * subclass's renderContent draws and returns the event node, then the background is remembered and
 * the canvas is tagged with this renderer. The optional onAfterRender hook runs last, after both
 * are set.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;

/**
 * Description: 抽象的页面渲染器
 */

public abstract class AbstractPageRenderer implements PageDrawer {

    /**
     * Assigned only after renderContent returns, so during renderContent it still holds the
     * previous draw's background, or null on the first draw.
     */
    protected ColorOrBitmapBackground background;

    @Override
    public final BookViewEventNode drawPage(HMCanvas cs, ColorOrBitmapBackground cob, BookViewAttrs attrs, PageViewState context) {
        BookViewEventNode result = renderContent(cs, cob, attrs, context);
        background = cob;
        cs.setCanvasTag(this);
        onAfterRender(cs, cob, attrs, context);
        return result;
    }

    protected abstract BookViewEventNode renderContent(HMCanvas cs, ColorOrBitmapBackground cob, BookViewAttrs attrs, PageViewState context);

    /**
     * No-op by default; subclasses override it to draw after the canvas tag and background are
     * set.
     */
    protected void onAfterRender(HMCanvas cs, ColorOrBitmapBackground cob, BookViewAttrs attrs, PageViewState context) {

    }
}
