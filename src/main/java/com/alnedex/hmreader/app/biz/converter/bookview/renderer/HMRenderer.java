/*
 * Draws one book page by choosing a page drawer from the current data state. Factory methods set
 * the state, chapter, page index, text and listener. renderPage then builds a fresh PageViewState
 * from bookView and the chapter index and dispatches to a build method; each build method stores
 * the drawer it used in pageRenderer. updateState changes everything at once and notifies the
 * page-data listener. Static helpers place and draw the theme's listen icon, cached in static
 * fields, draw a footer label, and compute the free area under a chapter's last text line.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.ScreenCompat;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.bookview.renderer.BaseRenderer;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.iflytek.mobileapm.agent.instrumentation.Instrumented;
import com.iflytek.mobileapm.agent.tracing.MethodTraceMachine;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.domain.ChapterBase;
import com.alnedex.hmreader.app.biz.book.domain.ReadingTheme;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.domain.WebChapterSet;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.event.EventNodeFactory;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PageTapListener;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookViewBase;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.ChapterNamePage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.ChapterNameRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.EmptyChapterPage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.NetworkErrorRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.OffShelfRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.PayPageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextContentPage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextHeaderCutter;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.BatteryTimeBar;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.pagination.LineSegment;
import com.alnedex.hmreader.pagination.PageLine;

import java.util.List;

/**
 * 页面渲染器
 *
 */
@Instrumented
public class HMRenderer extends BaseRenderer {
    /** 数据状态：文本数据 */
    private static final int DATA_STATE_TEXT = 1;
    /** 数据状态：章节正文内容 */
    private static final int DATA_STATE_CONTENT = 2;
    /** 数据状态：购买本信息 */
    private static final int DATA_STATE_BUYBOOK = 3;
    /** 数据状态：购买章节信息 */
    private static final int DATA_STATE_BUYCHAPTER = 4;
    /** 数据状态：空白数据 */
    private static final int DATA_STATE_BLANK = 6;
    /** 数据状态：封面信息 */
    private static final int DATA_STATE_COVER = 7;
    /** 数据状态：本地付费 */
    private static final int DATA_STATE_LOCAL_PAYMENT = 9;

    /**
     * When set, drawFooterNotice also strokes the label's bounding box.
     */
    public static boolean debugOutline = false;
    public static boolean debugFlag = false;

    private BookViewBase bookView;
    private PageTapListener renderOptions;
    /**
     * Selects the branch in renderPage; a value with no case there draws nothing and yields a null
     * event node.
     */
    private int dataState;
    private ChapterBase chapter;
    /**
     * The drawer used by the most recent renderPage call, replaced on each render.
     */
    private PageDrawer pageRenderer;
    /**
     * Holds -1 for a WebChapterSet, 0 when no chapter is set, otherwise the chapter's own index;
     * it keys the ranges in buildRenderContext and is handed to TextContentPage.
     */
    private int chapterIndex;
    private int pageIndex;
    /**
     * Drawn only in DATA_STATE_TEXT; setDataState clears it on leaving that state.
     */
    private String pageText;

    public static HMRenderer createCoverRenderer(BookViewBase bookView, ChapterBase chapter,
                                                 PageRenderer.IOnPageDataChangedListener listener) {
        // Every factory starts at page 0 except the chapter one, and each uses bookView both as
        // owner and as the tap listener.
        return new HMRenderer(bookView, DATA_STATE_COVER).withChapter(chapter).withPageIndex(0).withPageDataListener(listener).withRenderOptions(bookView);
    }

    public static HMRenderer createTextRenderer(BookViewBase bookView, String text, PageRenderer.IOnPageDataChangedListener listener) {
        return new HMRenderer(bookView, DATA_STATE_TEXT).withText(text).withPageIndex(0).withPageDataListener(listener).withRenderOptions(bookView);
    }

    public static HMRenderer createChapterRenderer(BookViewBase bookView, ChapterBase chapter, int pageIndex, PageRenderer.IOnPageDataChangedListener listener) {
        // Only this factory takes a caller page index; buildTextPage reads that page of the
        // chapter.
        return new HMRenderer(bookView, DATA_STATE_CONTENT).withChapter(chapter).withPageIndex(pageIndex).withPageDataListener(listener).withRenderOptions(bookView);
    }

    /**
     * Builds the pay page of a chapter that is not bought: its name and a button to buy it.
     */
    public static HMRenderer createBuyChapterRenderer(BookViewBase bookView, ChapterBase chapter, PageRenderer.IOnPageDataChangedListener listener) {
        return new HMRenderer(bookView, DATA_STATE_BUYCHAPTER).withChapter(chapter).withPageIndex(0).withPageDataListener(listener).withRenderOptions(bookView);
    }

    public static HMRenderer createEndRenderer(BookViewBase bookView, PageRenderer.IOnPageDataChangedListener listener) {
        // The blank state draws the network-error page with isCount set to true.
        return new HMRenderer(bookView, DATA_STATE_BLANK).withPageIndex(0).withPageDataListener(listener).withRenderOptions(bookView);
    }

    public HMRenderer(BookViewBase bookView, int dataState) {
        this.bookView = bookView;
        this.dataState = dataState;
    }

    /**
     * Returns the previous state so a caller can restore it. Leaving DATA_STATE_TEXT drops
     * pageText, so going back to text needs withText again. Unlike updateState, it sends no
     * page-data notification.
     */
    public int setDataState(int dataState) {
        int oldDataState = this.dataState;
        this.dataState = dataState;
        if (this.dataState != DATA_STATE_TEXT) {
            pageText = null;
        }
        return oldDataState;
    }

    public HMRenderer withChapter(ChapterBase chapter) {
        this.chapter = chapter;
        if (chapter != null) {
            if (chapter instanceof WebChapterSet) {
                this.chapterIndex = -1;
            } else {
                // Passes 0 to getChapterIndex here, while updateState reads the index through
                // NumberUtils.parseInt.
                this.chapterIndex = chapter.getChapterInfo().getChapterIndex(0);
            }
        } else {
            this.chapterIndex = 0;
        }
        return this;
    }

    public HMRenderer withPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        Log.d("HMRenderer", "withPageIndex: pageIndex=" + pageIndex);
        return this;
    }

    public HMRenderer withRenderOptions(PageTapListener renderOptions) {
        this.renderOptions = renderOptions;
        return this;
    }

    public HMRenderer withText(String text) {
        this.pageText = text;
        return this;
    }

    public HMRenderer withPageDataListener(PageRenderer.IOnPageDataChangedListener listener) {
        setOnPageDataChangedListener(listener);
        return this;
    }

    /**
     * Holds the decoded icon and the resource id it came from; getBackgroundBitmap recycles and
     * replaces it when the theme icon changes.
     */
    private static Bitmap cachedIconBitmap = null;
    private static int cachedIconResId = 0;
    private static float cachedLeftInset = -1;
    private static float cachedTopInset = -1;
    private static float cachedRightInset = -1;

    private static void initialize() {
    }

    /**
     * 计算内容区域：从最后一页最后一行文本下方到页尾的区域
     */
    public static Rect computeContentRect(IBook book, ChapterBase chapter, Context context) {
        // Pay chapters, chapters without pages, a null last page and a null chosen segment all
        // yield null.
        if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
            return null;
        }
        int pagesCount = chapter.getTextPagesCount();
        if (pagesCount == 0) {
            return null;
        }
        PageLine pageLine = chapter.getTextPage(pagesCount - 1);
        if (pageLine == null) {
            return null;
        }

        List<LineSegment> segments = pageLine.segments;

        // The segment list can end in null entries; endIndex stops one before the first null. If
        // no null is found it stays at the last index, so the last segment is used, and a null at
        // index 0 falls back to index 0.
        int endIndex = segments.size() - 1;
        for (int i = 0; i < segments.size(); i++) {
            LineSegment segment = segments.get(i);
            if (segment == null) {
                endIndex = i - 1;
                break;
            }
        }
        LineSegment lastLine = segments.get(endIndex >= 0 ? endIndex : 0);
        if (lastLine == null) {
            return null;
        }

        // With no paint the descent stays 0, so the area starts right under the line plus padding.
        Paint textPaint = ReadSettings.createTextPaint();

        float descend = 0;
        if (textPaint != null) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            descend = fontMetrics.bottom;
        }

        ReadSettings.PageConfig config = ReadSettings.getPageConfig();
        int verticalPadding = (int) config.getVerticalPadding(context);
        int horizontalPadding = (int) config.horizontalPadding;

        int left = horizontalPadding;
        // The top edge is the last segment's rightX plus the vertical padding plus the font's
        // bottom metric.
        int top = (int) (lastLine.rightX + verticalPadding + descend);
        // bottom and right are first built as a height and a width, then shifted by top and left
        // below. Example: screen 1080x1920, horizontal padding 40, vertical padding 60, top 1500:
        // height 1920-1500-120=300, bottom 1800; right 1080-80+40=1040, giving
        // (40,1500,1040,1800). A top below 1800 puts bottom above top, so the Rect is empty.
        int bottom = context.getResources().getDisplayMetrics().heightPixels - top - verticalPadding * 2;
        int right = CommonUtils.getScreenWidth(context) - horizontalPadding * 2;

        bottom += top;
        right += left;

        return new Rect(left, top, right, bottom);
    }

    /**
     * Replaces state, chapter and page together, then notifies the page-data listener;
     * chapterIndex follows the same -1 and 0 rules as withChapter.
     */
    public void updateState(int dataState, ChapterBase chapter, int pageIndex) {
        this.dataState = dataState;
        this.chapter = chapter;
        if (chapter != null) {
            if (chapter instanceof WebChapterSet) {
                this.chapterIndex = -1;
            } else {
                this.chapterIndex = NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), 0);
            }
        } else {
            this.chapterIndex = 0;
        }
        this.pageIndex = pageIndex;
        notifyPageDataChanged();
    }

    public IChapter getChapter() {
        return chapter;
    }

    @Override
    public String getDebugInfo() {
        return "数据状态：[" + this.dataState + "]";
    }

    @Override
    public BookViewEventNode renderPage(HMCanvas cvs, ColorOrBitmapBackground background, BookViewAttrs attrs) {
        BookViewEventNode eventNode = null;
        // A null canvas draws nothing and returns null.
        if (cvs != null) {
            initialize();

            bookView.getPageLayout().getWidth();
            bookView.getPageLayout().getHeight();

            // Built on every render, so it picks up the current theme, play state and chapter
            // ranges.
            PageViewState renderContext = buildRenderContext();
            switch (dataState) {
                case DATA_STATE_TEXT: {
                    ChapterNameRenderer renderer = new ChapterNameRenderer();
                    renderer.setChapterName(pageText);
                    // Text pages reuse the chapter-name drawer, with pageText as the name.
                    pageRenderer = renderer;
                    eventNode = pageRenderer.drawPage(cvs, background, attrs, renderContext);
                    break;
                }
                case DATA_STATE_CONTENT:
                    eventNode = buildTextPage(cvs, background, attrs, renderContext);
                    break;
                case DATA_STATE_BUYBOOK:
                // Both pay states share one drawer, which gets dataState to tell them apart.
                case DATA_STATE_BUYCHAPTER:
                    eventNode = buildTitlePage(cvs, background, attrs, renderContext);
                    break;
                case DATA_STATE_BLANK:
                    eventNode = buildBlankPage(dataState, cvs, background, attrs, renderContext);
                    break;
                case DATA_STATE_COVER:
                    eventNode = buildCoverPage(cvs, background, attrs, renderContext);
                    break;
                case DATA_STATE_LOCAL_PAYMENT:
                    eventNode = buildPlaceholderPage(cvs, background, attrs, renderContext);
                    break;
            }
        }
        return eventNode;
    }

    private BookViewEventNode buildCoverPage(HMCanvas cvs, ColorOrBitmapBackground background, BookViewAttrs attrs, PageViewState renderContext) {
        IBook book = bookView.getBook();
        int viewWidth = bookView.getPageLayout().getWidth();
        int viewHeight = bookView.getPageLayout().getHeight();

        int notchHeight = 0;
        HMApp app = HMApp.getApp();

        // Same vendor notch lookup as ChapterNameCutter.getTopInset, but without the device-model
        // size cut.
        if (ScreenCompat.hasNotchInScreenForHuawei(app)) {
            notchHeight = ScreenCompat.getNotchHeightForHuawei(app);
        } else if (ScreenCompat.hasNotchOppo(app) == Boolean3.TRUE) {
            IntPair size = ScreenCompat.getNotchSizeOppo(app);
            if (size != null) {
                notchHeight = size.second.intValue();
            }
        }

        String copyright = (book instanceof Book) ? ((Book) book).tpCopyright : "";
        ChapterNamePage chapterNamePage = TextHeaderCutter.buildPage(book.getName(), book.getAuthor(),
            copyright, viewWidth, viewHeight, notchHeight);

        pageRenderer = chapterNamePage;
        chapterNamePage.drawPage(cvs, background, attrs, renderContext);

        // The drawer's own event node is dropped; the cover returns a new one from the factory.
        return EventNodeFactory.create();
    }

    private BookViewEventNode buildBlankPage(int dataState, HMCanvas cvs, ColorOrBitmapBackground background, BookViewAttrs attrs, PageViewState renderContext) {
        boolean isCount = false;
        // renderPage only calls this with DATA_STATE_BLANK, so isCount is true on that path.
        if (dataState == DATA_STATE_BLANK) {
            isCount = true;
        }

        NetworkErrorRenderer offShelfRenderer = new NetworkErrorRenderer(ScreenCompat.getNotchHeight(HMApp.getApp()), isCount);
        pageRenderer = offShelfRenderer;
        return offShelfRenderer.drawPage(cvs, background, attrs, renderContext);
    }

    private BookViewEventNode buildPlaceholderPage(HMCanvas cvs, ColorOrBitmapBackground background, BookViewAttrs attrs, PageViewState renderContext) {
        OffShelfRenderer offShelfRenderer = new OffShelfRenderer();
        pageRenderer = offShelfRenderer;
        return offShelfRenderer.drawPage(cvs, background, attrs, renderContext);
    }

    private BookViewEventNode buildTextPage(HMCanvas cvs, ColorOrBitmapBackground background, BookViewAttrs attrs, PageViewState renderContext) {
        // Every return path below must call exitMethod to balance this trace entry.
        MethodTraceMachine.enterMethod("com/alnedex/hmreader/app/biz/converter/bookview/renderer/HMRenderer#drawText");
        if (this.chapter == null) {
            MethodTraceMachine.exitMethod();
            return null;
        }

        PageLine line = chapter.getTextPage(this.pageIndex);
        // A missing page is drawn as an empty-chapter page and reported with the page index, page
        // count, book and chapter ids, and at most the first 10 characters of content.
        if (line == null) {
            EmptyChapterPage emptyChapterPage = new EmptyChapterPage();
            pageRenderer = emptyChapterPage;

            int size = chapter.getTextPagesCount();

            String bookId = chapter.getBookId();
            int chapterId = chapter.getChapterInfo().getChapterId();

            String content = chapter.getContent();
            if (StringUtils.length(content) > 10) {
                content = content.substring(0, 10);
            }

            ExceptionHandler.report("error.screen.blank", new RuntimeException(
                "出现白屏： pageIndex=" + pageIndex + ", size: " + size +
                    ", bookId=" + bookId +
                    ", chapterId=" + chapterId +
                    ", 内容：" + content));

            BookViewEventNode eventNode = emptyChapterPage.drawPage(cvs, background, attrs, renderContext);
            MethodTraceMachine.exitMethod();
            return eventNode;
        }

        int leftMargin = (int) ReadSettings.getPageConfig().horizontalPadding;
        int topMargin = (int) ReadSettings.getPageConfig().getVerticalPaddingFor(line.config.startIndex, line.config.endIndex);

        String chapterName = chapter.getChapterInfo().getName();

        TextContentPage contentPage = new TextContentPage(line, chapter.getChapterNameLines(), line.config.pageBreakMode, chapterIndex, chapterName);

        pageRenderer = contentPage;
        BookViewEventNode eventNode = contentPage.drawPage(cvs, background, attrs, renderContext);
        MethodTraceMachine.exitMethod();
        return eventNode;
    }

    private BookViewEventNode buildTitlePage(HMCanvas cvs, ColorOrBitmapBackground background, BookViewAttrs attrs, PageViewState renderContext) {
        PayPageRenderer payRenderer = new PayPageRenderer(dataState);
        pageRenderer = payRenderer;
        if (chapter != null) {
            // Without a chapter the pay page keeps its own default name lines.
            payRenderer.lines = chapter.getChapterNameLines();
        }
        return payRenderer.drawPage(cvs, background, attrs, renderContext);
    }

    private static Bitmap getBackgroundBitmap() {
        ReadingTheme theme = ReadSettings.getTheme();
        Context context = HMApp.getApp();
        // A missing theme triggers a settings load, then a second read.
        if (theme == null) {
            ReadSettings.ensureSettingsLoaded(context);
            theme = ReadSettings.getTheme();
        }

        String themeName = theme.getName();
        int iconResId = getThemeIconResId(themeName);

        // Resource id 0 means no icon, so callers get null.
        if (iconResId == 0) {
            return null;
        }

        // Fast path without the lock; the locked block repeats the check before decoding.
        if (cachedIconBitmap != null && cachedIconResId == iconResId) {
            return cachedIconBitmap;
        }

        // A theme change recycles the old bitmap, so anyone still holding it must check
        // isRecycled, as drawIcon does.
        if (cachedIconResId != iconResId && cachedIconBitmap != null) {
            cachedIconBitmap.recycle();
            cachedIconBitmap = null;
        }

        synchronized (HMRenderer.class) {
            if (cachedIconBitmap != null && cachedIconResId == iconResId) {
                return cachedIconBitmap;
            }

            if (cachedIconResId != iconResId && cachedIconBitmap != null) {
                cachedIconBitmap.recycle();
                cachedIconBitmap = null;
            }

            Resources res = context.getResources();
            // Decodes once per resource id and keeps the result until the icon id changes.
            cachedIconBitmap = BitmapFactory.decodeResource(res, iconResId);
            cachedIconResId = iconResId;
        }

        return cachedIconBitmap;
    }

    public static int getThemeIconResId(String themeName) {
        int iconResId = R.drawable.listen_icon;
        // Only two themes have their own icon; all others, named or not, use the default. A null
        // themeName throws NullPointerException in this String switch.
        switch (themeName) {
            case "dark_blue":
                iconResId = R.drawable.listen_icon_white;
                break;
            case "yellow":
                iconResId = R.drawable.listen_icon_yellow;
                break;
            case "night":
            case "green":
            case "white":
            case "blue":
            default:
                break;
        }
        return iconResId;
    }

    public static RectF calculateIconRect(Bitmap iconBitmap, float canvasWidth, float bottomY) {
        // A null bitmap falls back to the cached theme icon.
        Bitmap bitmap = iconBitmap;
        if (bitmap == null) {
            bitmap = getBackgroundBitmap();
        }

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        // The icon's bottom sits half a dp above bottomY, and the icon is centred across
        // canvasWidth.
        float bottom = bottomY - CommonUtils.dp2px_float(HMApp.getApp(), 0.5f);
        float top = bottom - imageHeight;

        float left = (canvasWidth - imageWidth) / 2;

        RectF iconRect = new RectF();
        iconRect.left = left;
        iconRect.right = iconRect.left + imageWidth;
        iconRect.top = top;
        iconRect.bottom = iconRect.top + imageHeight;

        // Refreshes the shared time bounds for this width and bottom before they are read.
        BatteryTimeBar.updateTimeBounds(null, (int) canvasWidth, (int) bottomY);

        // 图标与时间区域垂直居中对齐
        float designCenterY = iconRect.centerY();
        float timeCenterY = BatteryTimeBar.timeBounds.centerY();

        // Example: bitmap 60x40, width 1080, bottomY 1900 at 3x density gives left 510, top 1858.5
        // and centre 1878.5; a time centre of 1885 moves the icon down 6.5.
        float shiftY = timeCenterY - designCenterY;
        iconRect.offset(0, shiftY);

        return iconRect;
    }

    public static RectF drawIcon(Canvas cvs, int canvasWidth, int bottomY) {
        Bitmap bitmap = getBackgroundBitmap();

        // The rect is computed even if the bitmap is recycled, so callers can still lay out around
        // the icon.
        RectF iconRect = calculateIconRect(bitmap, canvasWidth, bottomY);
        if (bitmap != null && !bitmap.isRecycled()) {
            cvs.drawBitmap(bitmap, iconRect.left, iconRect.top, null);
        }
        return iconRect;
    }

    public static RectF drawFooterNotice(Canvas cvs, int width, int height, float contentBottom) {
        float paddingVert = CommonUtils.dp2px(HMApp.getApp(), 10);
        int paddingIn = CommonUtils.dp2px(HMApp.getApp(), 2);
        Paint textPaint = ReadSettings.getTextPaint();
        String text = "转码协议";
        float[] textWidths = new float[text.length()];
        textPaint.getTextWidths(text, textWidths);
        // The width is the sum of per-character widths; the height is bottom minus top of the font
        // metrics.
        float textWidth = 0;

        for (float w : textWidths) {
            textWidth += w;
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;

        // The rect hangs from contentBottom by the text height plus 10dp and ends sidePadding from
        // the right. Example: width 1080, sidePadding 48, text width 160, 2dp = 6 gives left 866
        // and right 1032.
        float bottom = Math.max(0, textHeight) + contentBottom + paddingVert;
        float right = width - TextHeaderCutter.sidePadding;
        float left = width - TextHeaderCutter.sidePadding - textWidth - paddingIn - 0;

        RectF rect = new RectF();
        rect.left = left;
        rect.right = right;
        rect.top = contentBottom;
        rect.bottom = bottom;

        int textColor = textPaint.getColor();
        ColorFilter colorFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        textPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(null);

        float textStartX = rect.left + 0 + paddingIn;
        // The baseline sits one text size below contentBottom.
        float textBaseline = textPaint.getTextSize() + contentBottom;
        cvs.drawText(text, textStartX, textBaseline, textPaint);

        if (debugOutline) {
            // Switches the paint to a hairline stroke for the outline, then back to FILL after it.
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(0);
            Path path = new Path();
            path.moveTo(rect.left, rect.top);
            path.lineTo(rect.right, rect.top);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(rect.left, rect.bottom);
            path.lineTo(rect.left, rect.top);

            cvs.drawPath(path, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
        }
        return rect;
    }

    public static void drawBackground(HMCanvas cvs, ColorOrBitmapBackground background) {
        // A null background leaves the canvas as it is.
        if (background != null) {
            background.draw(cvs);
        }
    }

    private PageViewState buildRenderContext() {
        PageViewState renderContext = new PageViewState();
        // selected mirrors bookView.canPlay() and book holds the reading theme. offset and both
        // ranges follow chapterIndex, so a web chapter set looks them up with -1.
        renderContext.selected = bookView.canPlay();
        renderContext.touchHandler = bookView;
        renderContext.renderer = this;
        renderContext.pageListener = bookView;
        renderContext.book = ReadSettings.getTheme();
        renderContext.offset = chapterIndex;
        renderContext.range = bookView.rangeAt(chapterIndex);
        renderContext.ranges = bookView.rangesAt(chapterIndex);
        return renderContext;
    }
}
