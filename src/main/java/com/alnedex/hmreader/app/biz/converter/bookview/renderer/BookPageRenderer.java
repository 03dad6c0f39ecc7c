/*
 * Chooses what to draw on one book-view page from an integer render type that the static factories
 * fix at creation. renderPage builds a fresh PageViewState from the BookLoader and the current
 * theme, then hands the canvas to the page renderer matching that type. Content pages (type 2) are
 * the only ones with a ContentPage, built in createPage with the screen's notch height. Every
 * render, including one with a null canvas, logs its elapsed time.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import android.graphics.Color;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.ScreenCompat;
import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.bookview.renderer.BaseRenderer;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookLoader;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.ChapterNameRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.ContentPage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.LoadingPage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.NetworkErrorRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.OffShelfRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.PayPageRenderer;

public class BookPageRenderer extends BaseRenderer {
    private static final int TEXT_COLOR = Color.parseColor("#473722");
    private static final int LINK_COLOR = Color.parseColor("#5385DA");

    /**
     * Factory mapping: 13 cover, 14 book load error, 15 content load error, 1 empty, 8 download, 3
     * flip, 9 progress, 2 content.
     */
    private int renderType;
    private ContentPage pageRenderer;
    private BookLoader loader;
    /**
     * Stored one greater than the constructor argument, and used as the view-state offset.
     */
    private int pageIndex;

    public static BookPageRenderer createCoverPage(BookLoader loader, int pageIndex) {
        return new BookPageRenderer(loader, 13, pageIndex);
    }

    public static BookPageRenderer createLoadBookErrorPage(BookLoader loader, int pageIndex) {
        return new BookPageRenderer(loader, 14, pageIndex);
    }

    public static BookPageRenderer createLoadContentErrorPage(BookLoader loader, int pageIndex) {
        return new BookPageRenderer(loader, 15, pageIndex);
    }

    public static BookPageRenderer createEmptyPage(BookLoader loader, int pageIndex) {
        return new BookPageRenderer(loader, 1, pageIndex);
    }

    public static BookPageRenderer createDownloadPage(BookLoader loader, int pageIndex) {
        return new BookPageRenderer(loader, 8, pageIndex);
    }

    public static BookPageRenderer createFlipPage(BookLoader loader, int pageIndex) {
        return new BookPageRenderer(loader, 3, pageIndex);
    }

    public static BookPageRenderer createProgressPage(BookLoader loader, int pageIndex) {
        return new BookPageRenderer(loader, 9, pageIndex);
    }

    public static BookPageRenderer createPage(BookLoader loader, EPubPage page, int pageIndex, int chapterCount) {
        // createPage passes pageIndex - 1 so the constructor's +1 restores it: createPage(..., 5,
        // ...) stores 5, while createEmptyPage(loader, 5) stores 6.
        BookPageRenderer renderer = new BookPageRenderer(loader, 2, pageIndex - 1);

        int notchHeight = 0;

        // The Huawei check comes first, and the Oppo size is used only when that check reports
        // TRUE with a non-null pair. In every other case the height stays 0.
        if (ScreenCompat.hasNotchInScreenForHuawei(HMApp.getApp())) {
            notchHeight = ScreenCompat.getNotchHeightForHuawei(HMApp.getApp());
        } else if (ScreenCompat.hasNotchOppo(HMApp.getApp()) == Boolean3.TRUE) {
            IntPair notch = ScreenCompat.getNotchSizeOppo(HMApp.getApp());
            if (notch != null) {
                notchHeight = notch.second;
            }
        }

        renderer.pageRenderer = new ContentPage(page, notchHeight);
        renderer.pageRenderer.setChapterIndex(pageIndex);

        return renderer;
    }

    private BookPageRenderer(BookLoader loader, int renderType, int pageIndex) {
        this.renderType = renderType;
        this.loader = loader;
        this.pageIndex = pageIndex + 1;
    }

    @Override
    public String getDebugInfo() {
        return null;
    }

    @Override
    public BookViewEventNode renderPage(HMCanvas context, ColorOrBitmapBackground cob, BookViewAttrs attrs) {
        // Start time for the elapsed-time log written in the finally block and on the null-canvas
        // path.
        long t0 = System.currentTimeMillis();

        // With no canvas nothing is drawn; the timing is still logged before returning null.
        if (context == null) {
            Logging.d("EPubRenderer", "绘制耗时：" + (System.currentTimeMillis() - t0));
            return null;
        }

        try {
            context.getWidth();
            context.getHeight();

            // A new state per render, so loader values such as the play flag, range and search
            // results are read at draw time.
            PageViewState viewState = createContext();
            // A type not listed below leaves the switch and reaches the final return null.
            switch (renderType) {
                case 3:
                    return new PayPageRenderer(3).drawPage(context, cob, attrs, viewState);

                case 1:
                    return new ChapterNameRenderer().drawPage(context, cob, attrs, viewState);

                case 8:
                    ChapterNameRenderer pageRenderer = new ChapterNameRenderer();
                    float percent = loader.getDownloadPercent();
                    // Two decimals plus a percent sign: a percent of 37.5 gives "正在下载:37.50%".
                    String text = String.format("正在下载:%.2f", percent) + "%";
                    Logging.d("EPubRenderer", "percent: " + percent + ", text: " + text);
                    pageRenderer.setLoadingText(text);
                    return pageRenderer.drawPage(context, cob, attrs, viewState);

                case 9:
                    return new OffShelfRenderer().drawPage(context, cob, attrs, viewState);

                case 13:
                    int notchHeight = ScreenCompat.getNotchHeight(HMApp.getApp());
                    return new NetworkErrorRenderer(notchHeight, false).drawPage(context, cob, attrs, viewState);

                case 14:
                    return new LoadingPage("加载书籍出错").drawPage(context, cob, attrs, viewState);

                case 15:
                    return new LoadingPage("加载内容出错").drawPage(context, cob, attrs, viewState);

                case 2:
                    // Only createPage makes type 2, and it always sets pageRenderer, so the field
                    // is non-null here.
                    return this.pageRenderer.drawPage(context, cob, attrs, viewState);
            }
        } finally {
            // Runs on every return from the try, so each drawn page is timed.
            Logging.d("EPubRenderer", "绘制耗时：" + (System.currentTimeMillis() - t0));
        }

        return null;
    }

    @Override
    public void setUsing(boolean isUse) {
        super.setUsing(isUse);
    }

    /**
     * The loader serves as both touch handler and page listener, and the range and search results
     * are looked up by the stored offset.
     */
    private PageViewState createContext() {
        PageViewState context = new PageViewState();
        context.selected = loader.canPlay();
        context.touchHandler = loader;
        context.renderer = this;
        context.pageListener = loader;
        context.book = ReadSettings.getTheme();
        context.offset = pageIndex;
        context.range = loader.getRange(context.offset);
        context.ranges = loader.getSearchResults(context.offset);
        return context;
    }
}
