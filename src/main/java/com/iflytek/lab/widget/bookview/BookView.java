/*
 * Shows a book page and turns pages by touch, using two offscreen bitmaps: slot 1 (canvas1,
 * renderer1, eventNode1) holds the page on screen and slot 2 holds the neighbouring page in the
 * direction of a flip. handleTouchEvent sends events to one of three handlers: vertical scrolling,
 * slide, or a generic horizontal handler driven by the pluggable IPageFlipMode. Each handler asks
 * BookViewModel whether a flip is allowed, fills slot 2, and moves an offset or the mode's own
 * state. MyScroller finishes the motion through computeScroll; each completed flip is reported to
 * the model and the slots are swapped so slot 1 stays the visible page. Bitmaps exist only after
 * the first onSizeChanged.
 */
package com.iflytek.lab.widget.bookview;

import static com.iflytek.lab.widget.bookview.BookView.IOnPageFlipStateChangedListener.FLIP_STATE_DRAGGING;
import static com.iflytek.lab.widget.bookview.BookView.IOnPageFlipStateChangedListener.FLIP_STATE_IDLE;
import static com.iflytek.lab.widget.bookview.BookView.IOnPageFlipStateChangedListener.FLIP_STATE_SETTLING;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CanvasUtils;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MotionEventStack;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.widget.MyScroller;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.bookview.flipmode.CoverFlipMode;
import com.iflytek.lab.widget.bookview.flipmode.EmulateFlipMode;
import com.iflytek.lab.widget.bookview.flipmode.NoneFlipMode;
import com.iflytek.lab.widget.bookview.flipmode.SlideFlipMode;
import com.iflytek.lab.widget.bookview.flipmode.VerticalFlipMode;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

import java.util.ArrayList;
import java.util.List;

public class BookView extends View implements PageRenderer.IOnPageDataChangedListener {
    /**
     * Values for moveDirection, curMoveDirection and expectMoveDirect. A flip is committed to the
     * model only when moveDirection and curMoveDirection hold the same non-UNKNOWN value, so a
     * drag that turns back before release ends without a page change.
     */
    public static final int MOVE_DIRECT_UNKNOWN = 0;
    public static final int MOVE_DIRECT_NEXT = 1;
    public static final int MOVE_DIRECT_PREV = 2;

    /**
     * Ids accepted by setPageFlipMode. SCROLL builds a VerticalFlipMode, SLIDE a SlideFlipMode,
     * NONE a NoneFlipMode and EMULATE an EmulateFlipMode; COVER and any unrecognised id build a
     * CoverFlipMode. SCROLL is also the one id for which pages are rendered without the theme
     * background.
     */
    public static final int FLIP_MODE_EMULATE = 0;
    public static final int FLIP_MODE_NONE = 1;
    public static final int FLIP_MODE_COVER = 2;
    public static final int FLIP_MODE_SLIDE = 3;
    public static final int FLIP_MODE_SCROLL = 4;

    /**
     * Debounce windows in milliseconds for the horizontal paths. A real ACTION_DOWN that arrives
     * within this time of the last UP or CANCEL is rejected. The 300 ms value applies when the
     * current mode's type is FLIP_MODE_EMULATE, and 100 ms applies otherwise.
     */
    public static final long MIN_EVENT_TIME_INTERVAL = 100L;
    public static final long MIN_EVENT_TIME_INTERVAL_E = 300L;

    /**
     * Fraction of getVHeight() that flipToNextPage/flipToPrevPage scroll in vertical mode. For
     * example, screenHeight 1000 with mVTP and mVBP both 150 gives a height of 700, so one flip
     * scrolls (int)(700 * 0.8) = 560 px.
     */
    public static final float DEFAULT_HEIGHT_FACTOR_FOR_SCROLL_FLIPMODE = 0.8F;

    private static final String TAG = "BookView";
    /**
     * Static, so every instance shares it, and the value is rewritten by each constructor and each
     * init. Used as the pixel threshold that separates a tap from a drag.
     */
    public static int slop;
    public static int sLongPressTimeout;
    private static final boolean USE_SWAP_RENDER = true;
    private BookViewModel dataModel;
    /**
     * Slot 1 is the page on screen and slot 2 is the page being revealed. The bitmap, canvas,
     * renderer and event node of a slot always move together, through swapPage or
     * swapRenderIfPageFlipped. Mixing them up would draw one page while hit-testing taps against
     * another.
     */
    private HMCanvas canvas1;
    private HMCanvas canvas2;
    private PageRenderer renderer1;
    private PageRenderer renderer2;
    private BookViewEventNode eventNode1;
    private BookViewEventNode eventNode2;
    /**
     * moveDirection is fixed once a drag passes slop (or chosen by a tap) and is reset to UNKNOWN
     * when a gesture or animation finishes. curMoveDirection follows the sign of the latest motion
     * step. expectMoveDirect is tracked even before a direction is fixed and feeds the force-move
     * callback.
     */
    private int moveDirection = MOVE_DIRECT_UNKNOWN;
    private int curMoveDirection = MOVE_DIRECT_UNKNOWN;
    private int expectMoveDirect = MOVE_DIRECT_UNKNOWN;
    /**
     * A copy of the last ACTION_DOWN, obtained on each down and recycled on the next one.
     * calcMoveDistance and the tap-zone checks read it, so MOVE and UP handling depends on a prior
     * DOWN having been seen.
     */
    private MotionEvent downEvent;
    private float lastEventX = 0;
    private VelocityTracker velocityTracker;
    /**
     * Static and recomputed by every constructor: 400 dp per second expressed in pixels. For
     * example, density 3.0 gives 1200 px/s. Only the slide handler uses it, as its fling
     * threshold.
     */
    private static int mMinimumVelocity;
    private IBookViewTheme theme;
    /**
     * While true, computeScroll advances the animation. Every path that ends an animation must
     * clear it, or computeScroll keeps running.
     */
    private boolean isScrollerSrolling = false;
    private MyScroller scroller;
    /**
     * Scroller positions already applied. Each computeScroll frame adds only currX/currY minus
     * these values to xOffset/yOffset, so the offsets keep changes made by page wrapping between
     * frames.
     */
    private int lastScrollX;
    private int lastScrollY;
    /**
     * True while handling the synthetic events posted by flipToNextPage/flipToPrevPage. It is
     * passed to the model on every flip. In the generic horizontal path it skips the scroller
     * unless bySpring is set, and in the slide path it skips the content tap check.
     */
    private boolean isEmulateEvent;
    /**
     * -1 until setPageFlipMode is called; onSizeChanged replays the stored id so a mode can be
     * created once the size is known.
     */
    private int pageFlipModeId = -1;
    private boolean mIsHandlingEvent = false;
    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();
    private int screenWidth;
    private int screenHeight;
    /**
     * Subtracted from screenHeight in getVHeight. In vertical mode they bound the strip that
     * scrolls, and onDraw, handleClickEventV and convertRect all shift by them. They change only
     * through setVTB.
     */
    private int mVTP = 150;
    private int mVBP = 150;
    private IPageFlipMode pageFlipMode;
    private IOnForceMoveListener forceMoveListener;
    private IOnPopupMenuListener menuListener;
    /**
     * In slide mode xOffset stays in (-screenWidth, 0], and in vertical mode yOffset stays in
     * (-getVHeight(), 0]. Zero shows slot 1 alone; a negative value shifts slot 1 away and reveals
     * slot 2 after it.
     */
    private int xOffset = 0;
    private int yOffset = 0;
    private float mHeightFactorForScrollFlipMode = DEFAULT_HEIGHT_FACTOR_FOR_SCROLL_FLIPMODE;
    /**
     * Set when a vertical ACTION_DOWN stopped a running scroll, so the matching UP is not also
     * treated as a tap that flips a page or opens the menu.
     */
    private boolean isAbortScroller = false;
    /**
     * The prepared listener is called only from init and at most once per view.
     */
    private boolean hasNotifiedPrepare = false;
    private IOnBookViewPreparedListener mPreparedListener;
    private PageFlipStateChangedListenerGroup flipStateChangedListener;
    /**
     * Chooses the tap-zone layout in getEventPos: 3 and 2 have their own layouts, and any other
     * value splits the width into thirds.
     */
    private int mClickVersion;
    /**
     * Starts true and becomes false on attach. notifyPageDataChanged drops refresh requests while
     * this is set.
     */
    private boolean mIsDetached = true;
    private int flipState = IOnPageFlipStateChangedListener.FLIP_STATE_IDLE;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only listeners, velocity and touch constants are set up here. The scroller, bitmaps,
     * canvases and paint are created later by init, from onSizeChanged.
     */
    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        flipStateChangedListener = new PageFlipStateChangedListenerGroup();
        mMinimumVelocity = (int) (context.getResources().getDisplayMetrics().density * 400.0f);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        sLongPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * The model must be non-null because it is queried at once. If its data is ready, the current
     * page is rendered into slot 1; that render is skipped when called before the first layout,
     * since canvas1 does not exist yet.
     */
    public void setDataModel(BookViewModel dataModel) {
        this.dataModel = dataModel;
        if (dataModel.isDataReady()) {
            changeRenderer1(null);
        }
    }

    /**
     * Creates the scroller, paint and two ARGB_8888 bitmaps the size of the view, falling back to
     * the device screen size while the stored size is still zero. Each bitmap costs width*height*4
     * bytes, so 1080x1920 takes 8,294,400 bytes per slot. It runs only when viewBitmap1 is null.
     */
    private void init(Context context) {
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        sLongPressTimeout = ViewConfiguration.getLongPressTimeout();
        scroller = new MyScroller(context);
        if (screenWidth == 0) {
            screenWidth = CommonUtils.getScreenWidth(context);
        }
        if (screenHeight == 0) {
            screenHeight = CommonUtils.getScreenHeight(context);
        }
        viewBitmap1 = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        viewBitmap2 = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        canvas1 = new HMCanvas(viewBitmap1);
        canvas2 = new HMCanvas(viewBitmap2);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // API levels 11 to 20 get a software layer and all others a hardware layer; the paint is
        // passed as the layer paint in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
        } else {
            setLayerType(LAYER_TYPE_HARDWARE, mPaint);
        }
        // Fires only when a listener was set before this first init, and hasNotifiedPrepare stops
        // a second call when init runs again after a rotation.
        if (mPreparedListener != null && !hasNotifiedPrepare) {
            hasNotifiedPrepare = true;
            mPreparedListener.onBookViewPrepared();
        }
    }

    public static interface IOnBookViewPreparedListener {
        public void onBookViewPrepared();
    }

    public void addFlipStateChangedListener(IOnPageFlipStateChangedListener listener) {
        flipStateChangedListener.add(listener);
    }

    public void removeFlipStateChangedListener(IOnPageFlipStateChangedListener listener) {
        flipStateChangedListener.remove(listener);
    }

    public void setForceMoveListener(IOnForceMoveListener forceMoveListener) {
        this.forceMoveListener = forceMoveListener;
    }

    /**
     * A null theme is ignored. Otherwise the theme is passed to the current flip mode and both
     * slots are re-rendered, so its background shows at once; modes created later get the theme in
     * setPageFlipMode.
     */
    public void setBookViewTheme(IBookViewTheme theme) {
        if (theme != null) {
            getBookViewBackground();
            this.theme = theme;
            if (pageFlipMode != null) {
                pageFlipMode.setBookViewTheme(theme);
            }
            refreshView();
        }
    }

    public IBookViewTheme getBookViewTheme() {
        return theme;
    }

    public void setOnPopupMenuListener(IOnPopupMenuListener listener) {
        this.menuListener = listener;
    }

    public void setPreparedListener(IOnBookViewPreparedListener listener) {
        this.mPreparedListener = listener;
    }

    /**
     * Stops the scroller and zeroes the last scroll positions so the next animation's first delta
     * starts from 0. Directions and flipState are left for the caller to reset.
     */
    private void forceAbortScroller() {
        scroller.abortAnimation();
        isScrollerSrolling = false;
        lastScrollX = lastScrollY = 0;
    }

    /**
     * Passing true clears each canvas tag before the re-render; false re-renders only.
     */
    public void refreshView(boolean cleanRendererTag) {
        if (cleanRendererTag) {
            if (canvas1 != null) {
                canvas1.setCanvasTag(null);
            }
            if (canvas2 != null) {
                canvas2.setCanvasTag(null);
            }
        }
        refreshView();
    }

    /**
     * Redraws both slots with the renderers they already hold, without asking the model for other
     * pages, and updates eventNode1/eventNode2 so tap hit-testing matches the new drawing. An
     * empty slot is painted with the background alone. It does nothing until data is ready and the
     * bitmaps exist.
     */
    public void refreshView() {
        if (dataModel != null && dataModel.isDataReady()) {
            if (viewBitmap1 == null) {
                return;
            }
            ColorOrBitmapBackground background = null;
            // Scroll mode renders without a background, so each canvas is cleared first instead;
            // without the clear, the old page would show through the new one.
            if (pageFlipModeId != FLIP_MODE_SCROLL) {
                background = getBookViewBackground();
            }
            if (renderer1 != null) {
                if (background == null) {
                    CanvasUtils.clearCanvasContent(canvas1);
                }
                BookViewAttrs attrs = createAttrs();
                eventNode1 = renderer1.renderPage(canvas1, background, attrs);
            } else {
                if (background != null) {
                    background.draw(canvas1);
                }
                canvas1.setCanvasTag(null);
            }
            if (renderer2 != null) {
                if (background == null) {
                    CanvasUtils.clearCanvasContent(canvas2);
                }
                BookViewAttrs attrs = createAttrs();
                eventNode2 = renderer2.renderPage(canvas2, background, attrs);
            } else {
                if (background != null) {
                    background.draw(canvas2);
                }
                canvas2.setCanvasTag(null);
            }
            invalidate();
        }
    }

    /**
     * 清空书籍页面内容
     */
    public void clear() {
        // Releases both renderers and paints both canvases with only the background. canvas1 and
        // canvas2 are used directly, so this must run after the first onSizeChanged.
        // postInvalidate lets it be called from outside the UI thread.
        if (renderer1 != null) {
            renderer1.setUsing(false);
        }
        if (renderer2 != null) {
            renderer2.setUsing(false);
        }
        renderer1 = renderer2 = null;
        ColorOrBitmapBackground background = getBookViewBackground();
        if (background != null) {
            background.draw(canvas1);
            background.draw(canvas2);
        }
        canvas1.setCanvasTag(null);
        canvas2.setCanvasTag(null);
        postInvalidate();
    }

    /**
     * Reloads only slot 1 from the model's current page; slot 2 keeps whatever it held.
     */
    public void reloadCurrentPage() {
        changeRenderer1(null);
        postInvalidate();
    }

    /**
     * Reloads slot 1 and then refills slot 2 with the neighbour in the ongoing direction. Scroll
     * mode always loads the next page, because slot 2 always sits below slot 1 there. With no
     * direction, slot 2 is released; when the model refuses the direction, slot 2 is left
     * untouched.
     */
    public void reloadWithDirection() {
        if (dataModel.isDataReady()) {
            changeRenderer1(null);
            if (pageFlipModeId == FLIP_MODE_SCROLL) {
                if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                    changeRenderer2(dataModel.getNextPageNode(this));
                }
            } else {
                if (moveDirection == MOVE_DIRECT_PREV) {
                    if (NumberUtils.isIn(dataModel.getFlipTypeToPrevPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                        changeRenderer2(dataModel.getPrevPageNode(this));
                    }
                } else if (moveDirection == MOVE_DIRECT_NEXT) {
                    if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                        changeRenderer2(dataModel.getNextPageNode(this));
                    }
                } else {
                    if (renderer2 != null) {
                        renderer2.setUsing(false);
                    }
                    renderer2 = null;
                }
            }
            postInvalidate();
        }
    }

    /**
     * Same as the slot 2 part of reloadWithDirection, but without a data-ready check and without
     * the scroll-mode special case, so the model must be set before calling.
     */
    public void reloadOtherPage() {
        if (moveDirection == MOVE_DIRECT_PREV) {
            if (NumberUtils.isIn(dataModel.getFlipTypeToPrevPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                changeRenderer2(dataModel.getPrevPageNode(this));
            }
        } else if (moveDirection == MOVE_DIRECT_NEXT) {
            if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                changeRenderer2(dataModel.getNextPageNode(this));
            }
        } else {
            if (renderer2 != null) {
                renderer2.setUsing(false);
            }
            renderer2 = null;
        }
        postInvalidate();
    }

    /**
     * In horizontal modes this plays a gesture: DOWN at the right edge, MOVE and UP exactly slop
     * pixels to the left. For example, with width 1080 and slop 24, x goes from 1079 to 1055; -24
     * is not below -24, so no drag direction is fixed and the UP is handled as a right-zone tap.
     * That tap picks NEXT and then animates or flips at once depending on bySpring.
     */
    public void flipToNextPage(boolean bySpring, boolean forceGoSamePosOfNextPage) {
        if (pageFlipMode == null) {
            return;
        } else if (dataModel == null || !dataModel.isDataReady()) {
            return;
        }
        if (pageFlipMode.getFlipDirectionMode() == IPageFlipMode.DIRECT_MODE_H) {
            int startX = screenWidth - 1;
            int startY = screenHeight / 2 + 1;
            int endX = screenWidth - slop - 1;
            long time = System.currentTimeMillis();
            // 模拟按下
            MotionEvent e0 = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, startX, startY, 0);
            MotionEvent e1 = MotionEvent.obtain(time + 1, time + 1, MotionEvent.ACTION_MOVE, endX, startY, 0);
            MotionEvent e2 = MotionEvent.obtain(time + 2, time + 2, MotionEvent.ACTION_UP, endX, startY, 0);
            handleTouchEvent(e0, true, bySpring);
            handleTouchEvent(e1, true, bySpring);
            handleTouchEvent(e2, true, bySpring);
        } else {
            // A flip request made while the vertical scroller is already running is ignored.
            // Otherwise a linear scroll of 200 ms (spring) or 10 ms starts, and computeScrollV
            // turns the scrolled distance into page changes.
            if (!isScrollerSrolling) {
                isScrollerSrolling = true;
                curMoveDirection = moveDirection = MOVE_DIRECT_NEXT;
                setLinearScrollInterpolator();
                int duration = bySpring ? 200 : 10;
                int height = getVHeight();
                int dy;
                // This keeps the reader at the same position on the next page. For example, with
                // height 700 and yOffset -200, dy is -500, which brings yOffset to exactly -700;
                // computeScrollV then swaps to the next page and lands at offset 0.
                if (forceGoSamePosOfNextPage && yOffset != 0) {
                    dy = -height - yOffset;
                } else {
                    dy = (int) (-height * mHeightFactorForScrollFlipMode);
                }
                scroller.startScroll(0, 0, 0, dy, duration);
                postInvalidate();
                flipState = IOnPageFlipStateChangedListener.FLIP_STATE_SETTLING;
                if (flipStateChangedListener != null) {
                    flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                }
            }
        }
    }

    public void flipToNextPage() {
        flipToNextPage(true, false);
    }

    /**
     * In horizontal modes this plays DOWN at x=0 and MOVE/UP at x=slop. The distance equals slop
     * and so does not count as a drag, and the UP is handled as a left-zone tap that selects PREV.
     */
    public void flipToPrevPage(boolean bySpring) {
        if (pageFlipMode == null) {
            return;
        } else if (dataModel == null || !dataModel.isDataReady()) {
            return;
        }
        if (pageFlipMode.getFlipDirectionMode() == IPageFlipMode.DIRECT_MODE_H) {
            int startX = 0;
            int startY = screenHeight / 2 + 1;
            int endX = slop;
            long time = System.currentTimeMillis();
            // 模拟按下
            MotionEvent e0 = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, startX, startY, 0);
            MotionEvent e1 = MotionEvent.obtain(time + 1, time + 1, MotionEvent.ACTION_MOVE, endX, startY, 0);
            MotionEvent e2 = MotionEvent.obtain(time + 2, time + 2, MotionEvent.ACTION_UP, endX, startY, 0);
            handleTouchEvent(e0, true, bySpring);
            handleTouchEvent(e1, true, bySpring);
            handleTouchEvent(e2, true, bySpring);
        } else {
            // The scroll is positive: with height 700 and factor 0.8, dy is 560. Starting from
            // offset 0, the first frame that pushes yOffset above 0 swaps in the previous page and
            // subtracts 700, so that page slides down into view.
            if (!isScrollerSrolling) {
                curMoveDirection = moveDirection = MOVE_DIRECT_PREV;
                isScrollerSrolling = true;
                setLinearScrollInterpolator();
                int duration = bySpring ? 200 : 10;
                int dy = (int) (getVHeight() * mHeightFactorForScrollFlipMode);
                scroller.startScroll(0, 0, 0, dy, duration);
                postInvalidate();
                flipState = IOnPageFlipStateChangedListener.FLIP_STATE_SETTLING;
                if (flipStateChangedListener != null) {
                    flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                }
            }
        }
    }

    public void flipToPrevPage() {
        flipToPrevPage(true);
    }

    /**
     * Active only in debug builds. onDraw relies on yOffset staying in (-getVHeight(), 0] to build
     * source rectangles inside the bitmaps.
     */
    private void checkYOffset(String where) {
        if (IflyHelper.isDebug()) {
            int height = getVHeight();
            if (yOffset > 0) {
                throw new IllegalStateException("上下翻页: yOffset > 0 ->" + where + ", screenHeight = " + screenHeight);
            } else if (yOffset <= -height) {
                throw new IllegalStateException("上下翻页: yOffset <= -screenHeight ->" + where + ", screenHeight = " + screenHeight);
            }
        }
    }

    /**
     * Checks that xOffset stays in (-screenWidth, 0], the range the slide drawing in onDraw needs;
     * unlike the vertical check, it is not limited to debug builds.
     */
    private void checkXOffset() {
        if (xOffset > 0) {
            throw new IllegalStateException("SLIDE翻页: xOffset > 0");
        } else if (xOffset <= -screenWidth) {
            throw new IllegalStateException("SLIDE翻页: xOffset <= -screenWidth");
        }
    }

    private Paint mPaint;
    private Bitmap viewBitmap1;
    private Bitmap viewBitmap2;

    /**
     * With no data, only the background is drawn. Vertical mode stitches slot 1 and slot 2 at
     * yOffset. Slide mode places the two bitmaps side by side at xOffset. Every other mode draws
     * both bitmaps itself through pageFlipMode.draw, which gets both directions.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewBitmap1 == null) {
            return;
        }

        ColorOrBitmapBackground background = getBookViewBackground();
        if (dataModel == null || !dataModel.isDataReady()) {
            if (background != null) {
                background.draw(canvas);
            }
            return;
        }
        if (pageFlipMode != null) {
            if (pageFlipMode.getFlipDirectionMode() == IPageFlipMode.DIRECT_MODE_V) {
                checkYOffset("onDraw");
                if (background != null) {
                    background.draw(canvas);
                }
                if (yOffset == 0) {
                    CanvasUtils.drawBackground(canvas, viewBitmap1);
                } else {
                    // 第一张的绘制范围
                    int right1 = screenWidth;
                    // Both copies are 1:1, with no scaling. For example, with screenHeight 1000,
                    // mVTP and mVBP 150 and yOffset -200: slot 1 source rows 350..850 go to screen
                    // rows 150..650, and slot 2 source rows 150..500 go to screen rows 650..1000.
                    // Slot 2 continues slot 1 and covers the bottom band.
                    int bottom1 = screenHeight + yOffset - mVBP;
                    // bitmap的裁剪区域
                    int top1 = -yOffset + mVTP;
                    int bm_bottom1 = screenHeight - mVBP;
                    // 第二张的绘制范围
                    int top2 = bottom1;
                    int right2 = right1;
                    int bottom2 = screenHeight;
                    // bitmap的裁剪区域
                    int bm_top2 = mVTP;
                    int bm_bottom2 = -yOffset + mVBP + mVTP;
                    // 画第一张
                    mSrcRect.set(0, top1, right1, bm_bottom1);
                    mDstRect.set(0, mVTP, right1, bottom1);
                    canvas.drawBitmap(viewBitmap1, mSrcRect, mDstRect, null);
                    // 画第二张
                    mSrcRect.set(0, bm_top2, right2, bm_bottom2);
                    mDstRect.set(0, top2, right2, bottom2);
                    canvas.drawBitmap(viewBitmap2, mSrcRect, mDstRect, null);
                }
            } else {
                if (pageFlipMode instanceof SlideFlipMode) {
                    checkXOffset();
                    // Example with width 1080 and xOffset -300: slot 1 columns 300..1080 are drawn
                    // at 0..780, and slot 2 columns 0..300 fill 780..1080. At 0, slot 1 is drawn
                    // alone.
                    if (xOffset == 0) {
                        CanvasUtils.drawBackground(canvas, viewBitmap1);
                    } else {
                        // 第一张绘制范围
                        int right1 = screenWidth + xOffset;
                        int bottom1 = screenHeight;
                        Rect srcRect1 = new Rect(-xOffset, 0, screenWidth, screenHeight);
                        Rect dstRect1 = new Rect(0, 0, right1, bottom1);

                        canvas.drawBitmap(viewBitmap1, srcRect1, dstRect1, null);

                        // 第二张的绘制范围
                        int left2 = right1;
                        int right2 = screenWidth;
                        int bottom2 = screenHeight;
                        Rect srcRect2 = new Rect(0, 0, -xOffset, screenHeight);
                        Rect dstRect2 = new Rect(left2, 0, right2, bottom2);

                        canvas.drawBitmap(viewBitmap2, srcRect2, dstRect2, null);
                    }
                } else {
                    pageFlipMode.draw(canvas, viewBitmap1, viewBitmap2, moveDirection, curMoveDirection);
                }
            }
        } else {
            if (background != null) {
                background.draw(canvas);
            }
        }
    }

    /**
     * Runs each frame while isScrollerSrolling is set. Vertical and slide modes move their
     * offsets, committing flips as boundaries are crossed. Other modes pass the scroller to the
     * flip mode until it reports the end or the scroller finishes; then the flip is committed only
     * when both directions agree, the slots are swapped and the view returns to IDLE.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!isScrollerSrolling || pageFlipMode == null) {
            return;
        }
        if (pageFlipMode.getFlipDirectionMode() == IPageFlipMode.DIRECT_MODE_V) {
            computeScrollV();
        } else if (pageFlipMode instanceof SlideFlipMode) {
            computeScrollSlide();
        } else {
            if (scroller.computeScrollOffset()) {
                boolean isEnd = pageFlipMode.computeScroller(scroller);
                if (isEnd) {
                    forceAbortScroller();
                } else {
                    Logging.d(TAG, "正在滚动...");
                    postInvalidate();
                    return;
                }
            }
            isScrollerSrolling = false;
            Logging.d(TAG, "滚动结束!!!");
            Logging.d(TAG, "--------------");
            if (moveDirection == MOVE_DIRECT_PREV) {
                if (curMoveDirection == MOVE_DIRECT_PREV) {
                    dataModel.flippedToPrevPage(isEmulateEvent, pageFlipModeId);
                }
            } else if (moveDirection == MOVE_DIRECT_NEXT) {
                if (curMoveDirection == MOVE_DIRECT_NEXT) {
                    dataModel.flippedToNextPage(isEmulateEvent, pageFlipModeId);
                }
            }
            // The direction check leaves the slots as they are after a drag that was reversed; an
            // empty slot 2 causes both slots to be reloaded from the model instead.
            if (swapRenderIfPageFlipped(true)) {
                postInvalidate();
            }
            moveDirection = curMoveDirection = expectMoveDirect = MOVE_DIRECT_UNKNOWN;
            flipState = FLIP_STATE_IDLE;
            if (flipStateChangedListener != null) {
                flipStateChangedListener.onPageFlipStateChanged(flipState, false);
            }
        }
    }

    /**
     * Touch handler for horizontal modes other than slide. The flip mode draws the drag from the
     * events it receives, and this method decides the direction, loads slot 2 and chooses between
     * an animated flip and an immediate one.
     */
    private boolean onTouchHorizontal(MotionEvent e, boolean bySpring) {
        boolean flag = true;
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            recycleDownEvent();
            downEvent = MotionEvent.obtain(e);
            // A new touch during an animation first completes the pending flip, if the directions
            // agree, and stops the scroller, so the new gesture starts from a settled page. A
            // running animation is expected to have both directions set.
            if (isScrollerSrolling) {
                if (moveDirection == MOVE_DIRECT_UNKNOWN || curMoveDirection == MOVE_DIRECT_UNKNOWN) {
                    throw new IllegalStateException("当前滑动状态不正确");
                }
                if (moveDirection == MOVE_DIRECT_PREV) {
                    if (curMoveDirection == MOVE_DIRECT_PREV) {
                        dataModel.flippedToPrevPage(isEmulateEvent, pageFlipModeId);
                    }
                } else if (moveDirection == MOVE_DIRECT_NEXT) {
                    if (curMoveDirection == MOVE_DIRECT_NEXT) {
                        dataModel.flippedToNextPage(isEmulateEvent, pageFlipModeId);
                    }
                }
                flag = swapRenderIfPageFlipped(true);
                forceAbortScroller();
                flipState = FLIP_STATE_IDLE;
                if (flipStateChangedListener != null) {
                    flipStateChangedListener.onPageFlipStateChanged(flipState, true);
                }
            }
            lastEventX = e.getX();
            moveDirection = curMoveDirection = expectMoveDirect = MOVE_DIRECT_UNKNOWN;
            pageFlipMode.downEvent(downEvent);
            if (flag) {
                postInvalidate();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The order matters. The committed direction is fixed first (only past slop and only
            // if the model allows it), then the step direction, then the expected direction, and
            // the mode sees the updated values. lastEventX is updated last so each step is
            // measured against the previous event.
            confirmFirstDirectionWhenMove(MOVE_DIRECT_NEXT, e);
            confirmCurrentDirectionWhenMove(e);
            confirmExpectDirectionWhenMove(e);
            pageFlipMode.moveEvent(e, moveDirection, curMoveDirection);
            lastEventX = e.getX();
            postInvalidate();
        } else if (NumberUtils.isIn(action, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL)) {
            confirmExpectDirectionWhenMove(e);
            PointF distance = calcMoveDistance(e);
            if (moveDirection == MOVE_DIRECT_UNKNOWN) {
                int eventPos = getEventPos(e);
                int pos = getEventPos(downEvent);
                int toPrevFlipType = dataModel.getFlipTypeToPrevPage(pageFlipModeId);
                int toNextFlipType = dataModel.getFlipTypeToNextPage(pageFlipModeId);
                // Page content gets the tap first; when it consumes the tap, no menu or flip
                // follows.
                if (eventNode1 != null && eventNode1.handleEvent(downEvent, e)) {
                    return true;
                }

                if (eventPos == POS_MIDDLE && pos == POS_MIDDLE && Math.abs(distance.x) <= slop) {
                    if (menuListener != null) {
                        menuListener.onPopupBookViewMenu();
                    }
                    flipState = FLIP_STATE_IDLE;
                    if (flipStateChangedListener != null) {
                        flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                    }
                    return true;
                } else {
                    // A left-zone tap selects PREV only if the model allows it and the final
                    // motion was not leftward. For example, a left tap whose release moved a few
                    // pixels left sets expectMoveDirect to NEXT, so no backward flip starts.
                    if (eventPos == POS_LEFT && pos == POS_LEFT) {
                        if (NumberUtils.isIn(toPrevFlipType, BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                            if (expectMoveDirect != MOVE_DIRECT_NEXT) {
                                curMoveDirection = moveDirection = MOVE_DIRECT_PREV;
                            }
                        }
                        if (expectMoveDirect == MOVE_DIRECT_UNKNOWN) {
                            expectMoveDirect = MOVE_DIRECT_PREV;
                        }
                    } else if (eventPos == POS_RIGHT && pos == POS_RIGHT) {
                        if (NumberUtils.isIn(toNextFlipType, BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                            if (expectMoveDirect != MOVE_DIRECT_PREV) {
                                curMoveDirection = moveDirection = MOVE_DIRECT_NEXT;
                            }
                        }
                        if (expectMoveDirect == MOVE_DIRECT_UNKNOWN) {
                            expectMoveDirect = MOVE_DIRECT_NEXT;
                        }
                    }
                }
                // No flip chosen. The force-move listener hears the expected direction only when
                // the model reports FLIP_TYPE_NO for it, which happens on a tap or drag toward a
                // side the model will not turn to.
                if (moveDirection == MOVE_DIRECT_UNKNOWN) {
                    postInvalidate();

                    // 强制移动回调
                    if (expectMoveDirect == MOVE_DIRECT_NEXT && toNextFlipType == BookViewModel.FLIP_TYPE_NO) {
                        if (forceMoveListener != null) {
                            forceMoveListener.onForceMove(MOVE_DIRECT_NEXT);
                        }
                    } else if (expectMoveDirect == MOVE_DIRECT_PREV && toPrevFlipType == BookViewModel.FLIP_TYPE_NO) {
                        if (forceMoveListener != null) {
                            forceMoveListener.onForceMove(MOVE_DIRECT_PREV);
                        }
                    }
                    flipState = FLIP_STATE_IDLE;
                    if (flipStateChangedListener != null) {
                        flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                    }
                    return true;
                }
                // A flip chosen by tap has no slot 2 yet, so the neighbour is loaded before the
                // mode animates or the slots are swapped.
                if (renderer2 == null) {
                    if (moveDirection == MOVE_DIRECT_NEXT) {
                        changeRenderer2(dataModel.getNextPageNode(this));
                    } else {
                        changeRenderer2(dataModel.getPrevPageNode(this));
                    }
                }
            }
            boolean useScroller = pageFlipMode.supportScroller();
            ScrollerInfo info = pageFlipMode.upEventAndCalcScroller(e, moveDirection, curMoveDirection);
            // The scroller runs only for real touches or spring-driven played gestures, when the
            // mode supports it and its ScrollerInfo has a non-zero distance. flipToNextPage(false,
            // ...) therefore skips the animation and flips at once.
            if ((!isEmulateEvent || bySpring) && useScroller && startScroll(info)) {
                // 开始滚动
                flag = true;
            } else {
                boolean changed = false;
                // An immediate flip needs both directions to agree. The swap below skips its own
                // direction check because this branch has already made it.
                if (moveDirection == MOVE_DIRECT_NEXT && curMoveDirection == MOVE_DIRECT_NEXT) {
                    changed = true;
                    dataModel.flippedToNextPage(isEmulateEvent, pageFlipModeId);
                } else if (moveDirection == MOVE_DIRECT_PREV && curMoveDirection == MOVE_DIRECT_PREV) {
                    changed = true;
                    dataModel.flippedToPrevPage(isEmulateEvent, pageFlipModeId);
                }
                if (changed) {
                    flag = swapRenderIfPageFlipped(false);
                } else {
                    flag = true;
                }
                expectMoveDirect = curMoveDirection = moveDirection = MOVE_DIRECT_UNKNOWN;
                flipState = FLIP_STATE_IDLE;
                if (flipStateChangedListener != null) {
                    flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                }
            }

            if (flag) {
                postInvalidate();
            }
        }
        return true;
    }

    // 当控件不可编辑(setEnabled(false)时，不响应触摸事件)
    private boolean handleTouchEvent(MotionEvent event, boolean isEmulate, boolean bySprint) {
        // Entry point for real and played events. It stores isEmulate, then rejects the event when
        // the view is disabled, has no mode or the data is not ready. The vertical path runs
        // before the debounce. In horizontal modes a real DOWN within minInterval of the last UP
        // returns false, so the view gets no more events of that gesture: with the emulate mode, a
        // DOWN 250 ms after an UP is refused and one after 350 ms is accepted.
        try {
            isEmulateEvent = isEmulate;
            if (!isEnabled()) {
                mIsHandlingEvent = false;
                return false;
            }
            if (pageFlipMode == null) {
                mIsHandlingEvent = false;
                return false;
            } else if (dataModel == null || !dataModel.isDataReady()) {
                mIsHandlingEvent = false;
                return false;
            }
            if (pageFlipMode.getFlipDirectionMode() == IPageFlipMode.DIRECT_MODE_V) {
                int eventAction = event.getAction();
                boolean res = false;
                // mIsHandlingEvent stays true from an accepted DOWN until UP or CANCEL, and is
                // cleared at once when the DOWN is refused. isTouching reports it.
                mIsHandlingEvent = true;
                res = onTouchVertical(event);
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    if (res) {
                        mIsHandlingEvent = true;
                    } else {
                        mIsHandlingEvent = false;
                    }
                }
                if (eventAction != MotionEvent.ACTION_UP && eventAction != MotionEvent.ACTION_CANCEL) {
                    return res;
                }
                mIsHandlingEvent = false;
                return res;
            }

            final long minInterval;
            if (pageFlipMode.getFlipModeType() == FLIP_MODE_EMULATE) {
                // 翻页防抖
                minInterval = MIN_EVENT_TIME_INTERVAL_E;
            } else {
                minInterval = MIN_EVENT_TIME_INTERVAL;
            }

            if (!isEmulate && event.getAction() == MotionEvent.ACTION_DOWN) {
                if (System.currentTimeMillis() - lastUpEventTime <= minInterval) {
                    return false;
                }
            }

            if (pageFlipMode.getFlipDirectionMode() == IPageFlipMode.DIRECT_MODE_H) {
                if (pageFlipMode instanceof SlideFlipMode) {
                    int eventAction = event.getAction();
                    boolean res;
                    mIsHandlingEvent = true;
                    res = onTouchEventSlide(event);
                    if (eventAction == MotionEvent.ACTION_DOWN) {
                        if (res) {
                            mIsHandlingEvent = true;
                        } else {
                            mIsHandlingEvent = false;
                        }
                    }
                    if (eventAction != MotionEvent.ACTION_UP && eventAction != MotionEvent.ACTION_CANCEL) {
                        return res;
                    }
                    mIsHandlingEvent = false;
                    return res;
                }
                int eventAction = event.getAction();
                boolean res = false;
                mIsHandlingEvent = true;
                res = onTouchHorizontal(event, bySprint);
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    if (res) {
                        mIsHandlingEvent = true;
                    } else {
                        mIsHandlingEvent = false;
                    }
                }
                if (eventAction != MotionEvent.ACTION_UP && eventAction != MotionEvent.ACTION_CANCEL) {
                    return res;
                }
                mIsHandlingEvent = false;
                return res;
            }
            // A direction mode that is neither vertical nor horizontal also goes to the vertical
            // handler.
            int eventAction = event.getAction();
            boolean res = false;
            mIsHandlingEvent = true;
            res = onTouchVertical(event);
            if (eventAction == MotionEvent.ACTION_DOWN) {
                if (res) {
                    mIsHandlingEvent = true;
                } else {
                    mIsHandlingEvent = false;
                }
            }
            if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
                mIsHandlingEvent = false;
            }
            return res;
        } finally {
            // Every UP or CANCEL reaching this method, including refused ones, resets the debounce
            // clock.
            if (NumberUtils.isIn(event.getAction(), MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL)) {
                lastUpEventTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Time of the last UP/CANCEL, read by the horizontal debounce in handleTouchEvent.
     */
    private long lastUpEventTime = 0L;

    /**
     * Real events always pass bySpring=true, so a finished drag may animate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouchEvent(event, false, true);
    }

    /**
     * Fixes the drag direction once total travel from the down point exceeds slop, and only if the
     * model allows that side. With slop 24, a 30 px drag to the right gives PREV and a 30 px drag
     * to the left gives NEXT. The first time a direction is fixed, DRAGGING is reported, slot 1 is
     * loaded if empty and slot 2 gets the neighbour. A refused direction stays UNKNOWN and is
     * tested again on the next move.
     */
    private void confirmFirstDirectionWhenMove(int direct, MotionEvent e) {
        if (moveDirection == MOVE_DIRECT_UNKNOWN) {
            PointF distance = calcMoveDistance(e);
            if (distance.x > slop) {
                if (NumberUtils.isIn(dataModel.getFlipTypeToPrevPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                    moveDirection = MOVE_DIRECT_PREV;
                }
            } else if (distance.x < -slop) {
                if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                    moveDirection = MOVE_DIRECT_NEXT;
                }
            }
            if (moveDirection != MOVE_DIRECT_UNKNOWN) {
                flipState = IOnPageFlipStateChangedListener.FLIP_STATE_DRAGGING;
                if (flipStateChangedListener != null) {
                    flipStateChangedListener.onPageFlipStateChanged(flipState, true);
                }
                if (renderer1 == null) {
                    changeRenderer1(null);
                }
                if (moveDirection == MOVE_DIRECT_PREV) {
                    changeRenderer2(dataModel.getPrevPageNode(BookView.this));
                } else {
                    changeRenderer2(dataModel.getNextPageNode(BookView.this));
                }
            }
        }
    }

    /**
     * Updated only after a direction is fixed. A zero step keeps the previous value, so a pause
     * before release does not undo the direction.
     */
    private void confirmCurrentDirectionWhenMove(MotionEvent e) {
        if (moveDirection != MOVE_DIRECT_UNKNOWN) {
            float distance = e.getX() - lastEventX;
            if (distance > 0) {
                curMoveDirection = MOVE_DIRECT_PREV;
            } else if (distance < 0) {
                curMoveDirection = MOVE_DIRECT_NEXT;
            }
        }
    }

    /**
     * Unlike the other two, this runs from the first move on and again on release, so it records
     * the final motion even for a tap.
     */
    private void confirmExpectDirectionWhenMove(MotionEvent e) {
        float distance = e.getX() - lastEventX;
        if (distance > 0) {
            expectMoveDirect = MOVE_DIRECT_PREV;
        } else if (distance < 0) {
            expectMoveDirect = MOVE_DIRECT_NEXT;
        }
    }

    /**
     * Measured from the stored down event, not the previous move; a new PointF is returned on each
     * call.
     */
    private PointF calcMoveDistance(MotionEvent e) {
        PointF distance = new PointF();
        distance.x = e.getX() - downEvent.getX();
        distance.y = e.getY() - downEvent.getY();
        return distance;
    }

    private static final int POS_LEFT = 1;
    private static final int POS_MIDDLE = 2;
    private static final int POS_RIGHT = 3;

    /**
     * Zones in view pixels. In version 3 the right zone is the right third plus the bottom third,
     * the left zone is the top third or the left third, and the centre cell is the middle: on
     * 1080x1920, (500,1400) is RIGHT because y > 1280. Version 2 uses 30%/70% columns, and in the
     * middle column the top sixth is LEFT and the bottom sixth is RIGHT: (540,200) is LEFT because
     * 200 < 320. Otherwise only the x thirds are used.
     */
    private int getEventPos(MotionEvent e) {
        int res = POS_RIGHT;
        int w = getWidth();
        int h = getHeight();
        float x = e.getX();
        float y = e.getY();
        if (mClickVersion == 3) {
            if (x > w * 2 / 3 || y > h * 2 / 3) {
                res = POS_RIGHT;
            } else {
                res = y < h / 3 ? POS_LEFT : (x < w / 3 ? POS_LEFT : POS_MIDDLE);
            }
        } else if (mClickVersion == 2) {
            if (x < w * 0.3) {
                res = POS_LEFT;
            } else if (x > w * 0.7) {
                res = POS_RIGHT;
            } else if (y < h / 6) {
                res = POS_LEFT;
            } else if (y > h * 5 / 6) {
                res = POS_RIGHT;
            } else {
                res = POS_MIDDLE;
            }
        } else {
            if (x < w / 3) {
                res = POS_LEFT;
            } else if (x > w * 2 / 3) {
                res = POS_RIGHT;
            } else {
                res = POS_MIDDLE;
            }
        }
        return res;
    }

    private void recycleDownEvent() {
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
    }

    /**
     * Gives DIRECT_MODE_UNKNOWN until a flip mode exists, which needs a non-zero size.
     */
    public int getFlipDirectionMode() {
        if (pageFlipMode != null) {
            return pageFlipMode.getFlipDirectionMode();
        }
        return IPageFlipMode.DIRECT_MODE_UNKNOWN;
    }


    public int getyOffset() {
        return yOffset;
    }

    /**
     * Changes only the stored offset; nothing is redrawn until the next invalidate.
     */
    public void resetYOffset() {
        yOffset = 0;
    }

    /**
     * Does nothing when a mode of the same type already exists. Otherwise the offsets are reset
     * and the id is stored even when the size is still zero; in that case no mode is built, and
     * onSizeChanged later calls this again with the stored id. The new mode gets the shared paint
     * and the current theme.
     */
    public void setPageFlipMode(int flipMode) {
        if (pageFlipMode == null || flipMode != pageFlipMode.getFlipModeType()) {
            yOffset = xOffset = 0;
            this.pageFlipModeId = flipMode;
            if (screenHeight == 0 || screenWidth == 0) {
                return;
            }
            if (this.pageFlipModeId == FLIP_MODE_COVER) {
                this.pageFlipMode = new CoverFlipMode(screenWidth, screenHeight, this.getContext());
            } else if (this.pageFlipModeId == FLIP_MODE_NONE) {
                this.pageFlipMode = new NoneFlipMode();
            } else if (this.pageFlipModeId == FLIP_MODE_EMULATE) {
                this.pageFlipMode = new EmulateFlipMode(this, screenWidth, screenHeight);
            } else if (this.pageFlipModeId == FLIP_MODE_SCROLL) {
                this.pageFlipMode = new VerticalFlipMode();
            } else if (this.pageFlipModeId == FLIP_MODE_SLIDE) {
                this.pageFlipMode = new SlideFlipMode();
            } else {
                this.pageFlipMode = new CoverFlipMode(screenWidth, screenHeight, this.getContext());
            }
            this.pageFlipMode.setPaint(mPaint);
            if (pageFlipMode != null && theme != null) {
                pageFlipMode.setBookViewTheme(theme);
            }
        }
    }

    /**
     * 获取翻页模式id
     */
    public int getPageFlipModeId() {
        // The id last passed to setPageFlipMode, which may not yet have a mode built for it.
        return this.pageFlipModeId;
    }

    /**
     * 启用Scroller执行翻页动画的结尾阶段。
     * 返回true表示已开始滚动；dx和dy都为0时不滚动，返回false。
     */
    private boolean startScroll(ScrollerInfo res) {
        boolean flag;
        if (res.dx == 0 && res.dy == 0) {
            flag = false;
        } else {
            isScrollerSrolling = true;
            Logging.d(TAG, "---------------------");
            Logging.d(TAG, "开始滚动");
            // The vertical flip methods may have set a linear interpolator; this clears it before
            // a touch-driven animation.
            resetScrollerInterpolator();
            scroller.startScroll(res.x, res.y, res.dx, res.dy, pageFlipMode.getFlipDuration());
            flag = true;
            flipState = FLIP_STATE_SETTLING;
            if (flipStateChangedListener != null) {
                flipStateChangedListener.onPageFlipStateChanged(flipState, false);
            }
        }
        return flag;
    }

    /**
     * A null argument reloads the model's current page; otherwise the given renderer is adopted.
     * The old renderer is marked unused and the new one used, then the page is drawn into canvas1
     * and eventNode1 is updated. Registering this view lets later data changes trigger
     * refreshView. It does nothing before data is ready or before the canvases exist.
     */
    private void changeRenderer1(PageRenderer newRenderer) {
        if (dataModel == null || !dataModel.isDataReady()) {
            return;
        }
        if (canvas1 == null) {
            return;
        }
        ColorOrBitmapBackground background = null;
        if (pageFlipModeId != FLIP_MODE_SCROLL) {
            background = getBookViewBackground();
        }
        if (newRenderer != null) {
            if (renderer1 != null) {
                renderer1.setUsing(false);
            }
            renderer1 = newRenderer;
            renderer1.setUsing(true);
        } else {
            if (renderer1 != null) {
                renderer1.setUsing(false);
            }
            renderer1 = dataModel.getCurrPageNode(this);
            if (renderer1 != null) {
                renderer1.setUsing(true);
            }
        }

        RenderConfig config = new RenderConfig();
        boolean showReadFlag = dataModel.canPlay();
        config.setShowReadFlag(showReadFlag);
        config.mFlipModeId = pageFlipModeId;
        config.mVBP = mVBP;
        config.mVTP = mVTP;

        if (background == null) {
            CanvasUtils.clearCanvasContent(canvas1);
        }
        BookViewAttrs attrs = createAttrs();
        eventNode1 = renderer1.renderPage(canvas1, background, attrs);
        renderer1.setOnPageDataChangedListener(this);
    }

    /**
     * Same as changeRenderer1 for slot 2, except that null simply empties the slot after releasing
     * the old renderer, without drawing anything.
     */
    private void changeRenderer2(PageRenderer newRenderer) {
        if (dataModel == null || !dataModel.isDataReady()) {
            return;
        }
        if (canvas2 == null) {
            return;
        }
        ColorOrBitmapBackground background = null;
        if (pageFlipModeId != FLIP_MODE_SCROLL) {
            background = getBookViewBackground();
        }
        if (renderer2 != null) {
            renderer2.setUsing(false);
        }
        renderer2 = newRenderer;
        if (renderer2 != null) {
            renderer2.setUsing(true);
            RenderConfig config = new RenderConfig();
            boolean showReadFlag = dataModel.canPlay();
            config.setShowReadFlag(showReadFlag);
            config.mFlipModeId = pageFlipModeId;
            config.mVBP = mVBP;
            config.mVTP = mVTP;
            if (background == null) {
                CanvasUtils.clearCanvasContent(canvas2);
            }
            BookViewAttrs attrs = createAttrs();
            eventNode2 = renderer2.renderPage(canvas2, background, attrs);
            renderer2.setOnPageDataChangedListener(this);
        }
    }

    /**
     * Renderers may report data changes from other threads, so the refresh is posted to the UI
     * thread. Detachment is checked again inside the runnable because the view may detach before
     * it runs. Both slots are redrawn with their current renderers.
     */
    @Override
    public void notifyPageDataChanged(PageRenderer renderer) {
        if (!mIsDetached) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsDetached) {
                        refreshView();
                    }
                }
            });
        }
    }

    private ColorOrBitmapBackground getBookViewBackground() {
        if (theme != null) {
            return theme.getBookViewBackground();
        }
        return null;
    }

    /**
     * 获取翻页状态。IDLE-空闲，DRAGGING-用户正在拖拽滚动，SETTLING-翻页动画正在执行中
     */
    public int getFlipState() {
        // One of the FLIP_STATE_* values; listeners get every change as it happens.
        return flipState;
    }

    /**
     * 用户是否正在触摸
     */
    public boolean isTouching() {
        // True from an accepted ACTION_DOWN until its UP or CANCEL.
        return mIsHandlingEvent;
    }

    /**
     * The bitmaps are recreated only when the orientation changes (width greater than height
     * differs from before). For example, 1080x1920 to 1920x1080 recycles both, while a height
     * change from 1920 to 1200 keeps them at their old size. The first call, with old size 0x0,
     * reaches init because no bitmap exists yet. setPageFlipMode is replayed here to build a mode
     * requested before a size was known.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //View大小发生显著变化时，需要重新生成一份新的bitmap
        if (oldw > oldh != (w > h)) {
            if (viewBitmap1 != null) {
                viewBitmap1.recycle();
                viewBitmap1 = null;
            }
            if (viewBitmap2 != null) {
                viewBitmap2.recycle();
                viewBitmap2 = null;
            }
        }
        this.screenWidth = w;
        this.screenHeight = h;

        setPageFlipMode(pageFlipModeId);
        if (viewBitmap1 == null) {
            init(getContext());
            postInvalidate();
        }
        // After a height change, a partial vertical scroll snaps to 0 when a next page exists.
        // Otherwise it is scaled: yOffset -300 with height 1000 to 800 becomes -240.
        if (oldh != h) {
            if (yOffset != 0) {
                boolean canFlipToNext = dataModel != null && dataModel.isDataReady() && NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId),
                        BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES);
                if (canFlipToNext) {
                    yOffset = 0;
                } else {
                    yOffset = yOffset * h / oldh;
                }
            }
        }
        // The model receives canvas1's height, which is the bitmap height and can differ from h
        // when the bitmaps were kept. Both slots are then redrawn.
        boolean sizeChanged = (h != oldh) || (w != oldw);
        if (sizeChanged) {
            if (dataModel != null && dataModel.isDataReady()) {
                dataModel.onSizeChanged(w, h, oldw, oldh, canvas1.getHeight());
            }
            if (pageFlipMode != null) {
                pageFlipMode.onSizeChanged(w, h, oldw, oldh);
            }
            refreshView();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsDetached = true;
        // The theme background is released on detach, and refresh requests are dropped from now
        // on.
        if (theme != null) {
            theme.recycleBookViewBackground();
        }
    }

    public int getContentCanvasHeight() {
        // canvas 在onSizeChanged中初始化，如果还未调用，则返回屏幕高度
        if (canvas1 == null) {
            // Before the first layout there is no canvas, so the device screen size is returned
            // instead.
            Logging.e("jdoe", "BookView尚未初始化完成");
            return CommonUtils.getScreenHeight(getContext());
        }
        // The bitmap height, fixed when init ran, which is not necessarily the current view
        // height.
        return canvas1.getHeight();
    }

    public int getContentCanvasWidth() {
        // canvas 在onSizeChanged中初始化，如果还未调用，则返回屏幕宽度
        if (canvas1 == null) {
            Logging.e("jdoe", "BookView尚未初始化完成");
            return CommonUtils.getScreenWidth(getContext());
        }
        return canvas1.getWidth();
    }

    public int getMoveDirection() {
        return moveDirection;
    }

    /**
     * Exchanges all four pairs of the two slots without changing which renderers are in use.
     * Vertical and slide modes call it when an offset crosses a page boundary, so slot 1 keeps
     * holding the page at the top or left of the visible pair.
     */
    private void swapPage() {
        Bitmap tmp;
        // 交换bitmap
        tmp = viewBitmap1;
        viewBitmap1 = viewBitmap2;
        viewBitmap2 = tmp;

        // 交换canvas
        HMCanvas tmpCanvas = canvas1;
        canvas1 = canvas2;
        canvas2 = tmpCanvas;

        // 交换renderer
        PageRenderer tmpRenderer = renderer1;
        renderer1 = renderer2;
        renderer2 = tmpRenderer;

        // 交换eventNode
        BookViewEventNode tmpEventNode = eventNode1;
        eventNode1 = eventNode2;
        eventNode2 = tmpEventNode;
    }

    /**
     * Makes slot 2 the visible page: its renderer and event node move to slot 1 and slot 2 is
     * emptied. The old slot 1 renderer is released, and the bitmaps and canvases are swapped, so
     * the promoted drawing needs no re-render. With an empty slot 2, both slots are reloaded from
     * the model instead. Returns whether a redraw is needed.
     */
    private boolean swapRenderIfPageFlipped(boolean checkDirect) {
        boolean needInvalidate = false;
        if (renderer2 != null) {
            if (!checkDirect || (moveDirection == MOVE_DIRECT_NEXT && curMoveDirection == MOVE_DIRECT_NEXT)
                    || (moveDirection == MOVE_DIRECT_PREV && curMoveDirection == MOVE_DIRECT_PREV)) {
                Logging.d(TAG, "swapRenderWhenScrollStopped: 正常交换render");
                if (renderer1 != null) {
                    renderer1.setUsing(false);
                }
                renderer1 = renderer2;
                if (!renderer1.isUsing()) {
                    Logging.d(TAG, "swapRenderWhenScrollStopped: setUsing->true");
                    renderer1.setUsing(true);
                }
                renderer2 = null;
                eventNode1 = eventNode2;
                eventNode2 = null;
                Bitmap tmpBitmap = viewBitmap1;
                viewBitmap1 = viewBitmap2;
                viewBitmap2 = tmpBitmap;
                HMCanvas tmpCanvas = canvas1;
                canvas1 = canvas2;
                canvas2 = tmpCanvas;
                needInvalidate = true;
            } else {
                Logging.d(TAG, "swapRenderWhenScrollStopped: 无需交换render");
            }
        } else {
            changeRenderer1(null);
            changeRenderer2(null);
            Logging.d(TAG, "swapRenderWhenScrollStopped: 走的是老逻辑");
            needInvalidate = true;
        }
        return needInvalidate;
    }

    /**
     * Last vertical touch position applied to yOffset. It is updated only after a direction is
     * fixed, so the first slop test measures total travel from the down point.
     */
    private int lastY;

    /**
     * Vertical handler. The drag moves yOffset directly and commits flips as the offset crosses
     * page boundaries. A release without movement is a tap, and a drag release starts a fling. A
     * DOWN during an animation stops it without a flip step, because flips in this mode have
     * already been committed while scrolling.
     */
    private boolean onTouchVertical(MotionEvent event) {
        int eventAction = event.getAction();
        int height = getVHeight();
        if (eventAction == MotionEvent.ACTION_DOWN) {
            isAbortScroller = false;
            recycleDownEvent();
            if (isScrollerSrolling) {
                if (moveDirection == MOVE_DIRECT_UNKNOWN || curMoveDirection == MOVE_DIRECT_UNKNOWN) {
                    throw new IllegalStateException("当前滑动状态不正确");
                }
                forceAbortScroller();
                postInvalidate();
                flipState = FLIP_STATE_IDLE;
                if (flipStateChangedListener != null) {
                    flipStateChangedListener.onPageFlipStateChanged(flipState, true);
                }
                isAbortScroller = true;
            }
            downEvent = MotionEvent.obtain(event);
            curMoveDirection = moveDirection = MOVE_DIRECT_UNKNOWN;
            pageFlipMode.downEvent(event);
            lastY = (int) event.getY();
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
        } else if (eventAction == MotionEvent.ACTION_MOVE) {
            if (velocityTracker != null) {
                int y = (int) event.getY();
                int dy = y - lastY;
                if (dy == 0) {
                    return true;
                }
                // Movements of 10, 20 and 30 px below the down point give dy 10, 20 and 30 with
                // slop 24; the direction is fixed only at 30, and the whole 30 px is applied.
                if (moveDirection == MOVE_DIRECT_UNKNOWN) { // 第一次移动
                    if (Math.abs(dy) > slop) {
                        if (dy < 0) { // 手指向上移动，即翻下一页
                            curMoveDirection = moveDirection = MOVE_DIRECT_NEXT;
                        } else {
                            curMoveDirection = moveDirection = MOVE_DIRECT_PREV;
                        }
                        flipState = FLIP_STATE_DRAGGING;
                        if (flipStateChangedListener != null) {
                            flipStateChangedListener.onPageFlipStateChanged(flipState, true);
                        }
                    }
                }
                if (moveDirection == MOVE_DIRECT_UNKNOWN) {
                    return true;
                }
                if (dy < 0) {
                    curMoveDirection = moveDirection = MOVE_DIRECT_NEXT;
                } else {
                    curMoveDirection = moveDirection = MOVE_DIRECT_PREV;
                }
                lastY = y;
                int oldOffsetY = yOffset;
                yOffset += dy;
                // Scrolled past the top of slot 1. The old current page moves to slot 2, the model
                // steps back, and the previous page goes into slot 1 shifted up by one height.
                // With height 700, yOffset -50 plus 100 gives 50 and then -650, leaving the last
                // 50 px of the previous page visible. If there is no previous page, the offset is
                // clamped at 0.
                if (yOffset > 0) {
                    if (NumberUtils.isIn(dataModel.getFlipTypeToPrevPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                        swapPage();
                        dataModel.flippedToPrevPage(isEmulateEvent, pageFlipModeId);
                        yOffset -= height;
                        changeRenderer1(dataModel.getCurrPageNode(this));
                    } else {
                        yOffset = 0;
                    }
                } else if (yOffset <= -height) {
                    if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                        swapPage();
                        dataModel.flippedToNextPage(isEmulateEvent, pageFlipModeId);
                        yOffset += height;
                        if (yOffset < 0) {
                            if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                                changeRenderer2(dataModel.getNextPageNode(this));
                            } else {
                                yOffset = 0;
                            }
                        }
                    } else {
                        yOffset += height;
                        Logging.e(TAG, "理论上不应该到这里");
                    }
                } else {
                    // The first upward step from 0 reveals slot 2, so the next page is loaded now.
                    // If there is no next page, the offset stays at 0 and the view does not move.
                    if (oldOffsetY == 0 && yOffset < 0) {
                        if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                            changeRenderer2(dataModel.getNextPageNode(this));
                        } else {
                            yOffset = 0;
                        }
                    }
                }
                postInvalidate();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
            }
        } else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
            if (velocityTracker == null) {
                flipState = FLIP_STATE_IDLE;
                if (flipStateChangedListener != null) {
                    flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                }
            } else {
                // A tap, unless this touch stopped an animation.
                if (moveDirection != MOVE_DIRECT_PREV && moveDirection != MOVE_DIRECT_NEXT) { // 通过点击进行翻页
                    if (!isAbortScroller) {
                        handleClickEventV(event, yOffset);
                    }
                    flipState = FLIP_STATE_IDLE;
                    if (flipStateChangedListener != null) {
                        flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                    }
                } else { // 如果执行至此，说明moveDirection!=UNKNOWN
                    boolean forceFlip = false;
                    int forceMoveDirect = MOVE_DIRECT_UNKNOWN;
                    // At offset 0, a drag toward a side the model reports as FLIP_TYPE_NO calls
                    // the force-move listener instead of starting a fling.
                    if (yOffset == 0) {
                        //curMoveDirection == moveDirection 说明都是顺滑
                        if (moveDirection == MOVE_DIRECT_PREV && curMoveDirection == MOVE_DIRECT_PREV) {
                            if (dataModel.getFlipTypeToPrevPage(pageFlipModeId) == BookViewModel.FLIP_TYPE_NO) {
                                // 强制向前翻页
                                forceFlip = true;
                                forceMoveDirect = MOVE_DIRECT_PREV;
                            }
                        } else if (moveDirection == MOVE_DIRECT_NEXT && curMoveDirection == MOVE_DIRECT_NEXT) {
                            if (dataModel.getFlipTypeToNextPage(pageFlipModeId) == BookViewModel.FLIP_TYPE_NO) {
                                // 强制向后翻页
                                forceFlip = true;
                                forceMoveDirect = MOVE_DIRECT_NEXT;
                            }
                        }
                    }
                    if (!forceFlip) {
                        float v = 0f;
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                            velocityTracker.computeCurrentVelocity(1000);
                            v = velocityTracker.getYVelocity();
                        }
                        // The fling is bounded to five screen heights either way, and
                        // computeScrollV turns it into page changes. The speed is compared with
                        // slop, so a release slower than slop px/s leaves the offset where the
                        // finger left it and goes IDLE.
                        int maxY = screenHeight * 5;
                        int minY = -maxY;
                        lastScrollY = 0;
                        if (Math.abs(v) > slop) {
                            resetScrollerInterpolator();
                            isScrollerSrolling = true;
                            scroller.fling(0, 0, 0, (int) v, 0, 0, minY, maxY);
                            if (flipStateChangedListener != null) {
                                flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                            }
                            flipState = FLIP_STATE_SETTLING;
                        } else {
                            flipState = FLIP_STATE_IDLE;
                        }
                        if (flipStateChangedListener != null) {
                            flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                        }
                        Logging.d(TAG, "开始滑动了: vy=" + v);
                    } else {
                        flipState = FLIP_STATE_IDLE;
                        if (flipStateChangedListener != null) {
                            flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                        }
                        if (forceMoveListener != null) {
                            forceMoveListener.onForceMove(forceMoveDirect);
                        }
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
        }
        return true;
    }

    /**
     * Offers the tap to slot 1 and then slot 2 in page coordinates, pushing shifted coordinates
     * onto each event's MotionEventStack and popping them afterwards. With screenHeight 1000, mVTP
     * and mVBP 150 and yOffset -200, slot 2 is shifted by 500: screen y 700 becomes 200, and slot
     * 1 maps screen y 400 to 600, matching onDraw. An unhandled tap within slop opens the menu or
     * flips by zone; the slide handler calls this with offset 0.
     */
    private boolean handleClickEventV(MotionEvent event, int yOffset1) {
        boolean res = false;

        if (eventNode1 != null) {
            MotionEventStack stack1 = MotionEventStack.create(downEvent);
            MotionEventStack stack2 = MotionEventStack.create(event);

            stack1.push(downEvent.getX(), downEvent.getY() - yOffset1);
            stack2.push(event.getX(), event.getY() - yOffset1);
            res = eventNode1.handleEvent(downEvent, event);
            stack1.pop();
            stack2.pop();
        }
        if (!res && eventNode2 != null) {
            MotionEventStack stack1 = MotionEventStack.create(downEvent);
            MotionEventStack stack2 = MotionEventStack.create(event);

            float v = screenHeight + yOffset1 - mVTP - mVBP;
            stack1.push(downEvent.getX(), downEvent.getY() - v);
            stack2.push(event.getX(), event.getY() - v);
            res = eventNode2.handleEvent(downEvent, event);
            stack1.pop();
            stack2.pop();
        }
        if (!res) {
            // 没有交互内容，走老逻辑
            PointF distance = calcMoveDistance(event);
            if (Math.abs(distance.x) <= slop && Math.abs(distance.y) <= slop) {
                int eventPos = getEventPos(event);
                int pos = getEventPos(downEvent);
                if (eventPos == POS_MIDDLE && pos == POS_MIDDLE) {
                    if (menuListener != null) {
                        menuListener.onPopupBookViewMenu();
                        res = true;
                    }
                } else if (dataModel == null || !dataModel.isDataReady()) {
                    return false;
                } else {
                    if (eventPos == POS_LEFT && pos == POS_LEFT) {
                        // At offset 0, a side tap toward a refused direction goes to the
                        // force-move listener. With a partial offset, the flip methods are called
                        // directly.
                        if (yOffset1 == 0) {
                            if (dataModel.getFlipTypeToPrevPage(pageFlipModeId) == BookViewModel.FLIP_TYPE_NO) {
                                if (forceMoveListener != null) {
                                    forceMoveListener.onForceMove(MOVE_DIRECT_PREV);
                                }
                            } else {
                                flipToPrevPage();
                                res = true;
                            }
                        } else {
                            flipToPrevPage();
                            res = true;
                        }
                    } else if (eventPos == POS_RIGHT && pos == POS_RIGHT) {
                        if (yOffset1 == 0) {
                            if (dataModel.getFlipTypeToNextPage(pageFlipModeId) == BookViewModel.FLIP_TYPE_NO) {
                                if (forceMoveListener != null) {
                                    forceMoveListener.onForceMove(MOVE_DIRECT_NEXT);
                                }
                            } else {
                                flipToNextPage();
                                res = true;
                            }
                        } else {
                            flipToNextPage();
                            res = true;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * scroller滚动方法。
     */
    public void computeScrollV() {
        // Applies each scroller step to yOffset. The while loops can wrap across several pages in
        // one frame during a fast fling. Reaching the first or last page clamps the offset, aborts
        // the scroller and reports IDLE. When the scroller finishes on its own, the state is reset
        // to IDLE.
        if (scroller.computeScrollOffset()) {
            int height = getVHeight();
            int currY = scroller.getCurrY();
            int dy = currY - lastScrollY;
            lastScrollY = currY;
            int oldOffsetY = yOffset;
            yOffset += dy;
            if (yOffset > 0) {
                while (yOffset > 0) {
                    if (NumberUtils.isIn(dataModel.getFlipTypeToPrevPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                        swapPage();
                        dataModel.flippedToPrevPage(isEmulateEvent, pageFlipModeId);
                        yOffset -= height;
                        changeRenderer1(dataModel.getCurrPageNode(this));
                    } else {
                        yOffset = 0;
                        forceAbortScroller();
                        flipState = FLIP_STATE_IDLE;
                        if (flipStateChangedListener != null) {
                            flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                        }
                        break;
                    }
                }
            } else if (yOffset <= -height) {
                while (yOffset <= -height) {
                    if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                        swapPage();
                        dataModel.flippedToNextPage(isEmulateEvent, pageFlipModeId);
                        yOffset += height;
                        if (yOffset < 0) {
                            if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                                changeRenderer2(dataModel.getNextPageNode(this));
                            } else {
                                yOffset = 0;
                                forceAbortScroller();
                                flipState = FLIP_STATE_IDLE;
                                if (flipStateChangedListener != null) {
                                    flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                                }
                                break;
                            }
                        }
                    } else { // 当前为最后一页数据,不能翻
                        yOffset = 0;
                        forceAbortScroller();
                        flipState = FLIP_STATE_IDLE;
                        if (flipStateChangedListener != null) {
                            flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                        }
                        break;
                    }
                }
            } else {
                if (oldOffsetY == 0 && yOffset < 0) {
                    if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                        changeRenderer2(dataModel.getNextPageNode(this));
                    } else {
                        yOffset = 0;
                        forceAbortScroller();
                        flipState = FLIP_STATE_IDLE;
                        if (flipStateChangedListener != null) {
                            flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                        }
                    }
                }
            }
            postInvalidate();
        } else {
            lastScrollY = 0;
            isScrollerSrolling = false;
            flipState = FLIP_STATE_IDLE;
            if (flipStateChangedListener != null) {
                flipStateChangedListener.onPageFlipStateChanged(flipState, false);
            }
        }
    }

    /**
     * A new interpolator is created only when the current one is not already linear.
     */
    private void setLinearScrollInterpolator() {
        if (!(scroller.getInterpolator() instanceof LinearInterpolator)) {
            scroller.setInterpolator(new LinearInterpolator());
        }
    }

    private void resetScrollerInterpolator() {
        scroller.setInterpolator(null);
    }

    /**
     * Slide handler. A drag moves xOffset and commits flips as the offset crosses page edges. On
     * release, the page either completes or returns to a full page according to velocity or
     * release position. Events arriving without a tracker are ignored: a DOWN during an animation
     * creates no tracker, so that touch cannot interrupt the slide.
     */
    private boolean onTouchEventSlide(MotionEvent event) {
        int eventAction = event.getAction();
        if (eventAction != MotionEvent.ACTION_DOWN && velocityTracker == null) {
            return true;
        }
        if (eventAction == MotionEvent.ACTION_DOWN) {
            recycleDownEvent();
            if (isScrollerSrolling) {
                if (moveDirection == MOVE_DIRECT_UNKNOWN || curMoveDirection == MOVE_DIRECT_UNKNOWN) {
                    throw new IllegalStateException("当前滑动状态不正确");
                }
            } else {
                downEvent = MotionEvent.obtain(event);
                curMoveDirection = moveDirection = MOVE_DIRECT_UNKNOWN;
                pageFlipMode.downEvent(event);
                lastEventX = event.getX();
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
            }
        } else if (eventAction == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int dx = (int) (x - lastEventX);
            if (dx == 0) {
                return true;
            }
            // lastEventX stays at the down position until a direction is fixed, so the slop test
            // measures total travel.
            if (moveDirection == MOVE_DIRECT_UNKNOWN) { // 第一次移动
                if (Math.abs(dx) > slop) {
                    if (dx < 0) { // 手指向左移动，即翻下一页
                        curMoveDirection = moveDirection = MOVE_DIRECT_NEXT;
                    } else {
                        curMoveDirection = moveDirection = MOVE_DIRECT_PREV;
                    }
                    flipState = FLIP_STATE_DRAGGING;
                    if (flipStateChangedListener != null) {
                        flipStateChangedListener.onPageFlipStateChanged(flipState, true);
                    }
                }
            }
            if (moveDirection == MOVE_DIRECT_UNKNOWN) {
                return true;
            }
            if (dx < 0) {
                curMoveDirection = moveDirection = MOVE_DIRECT_NEXT;
            } else {
                curMoveDirection = moveDirection = MOVE_DIRECT_PREV;
            }
            lastEventX = x;
            int oldOffsetX = xOffset;
            xOffset += dx;
            // Crossing 0 to the right brings in the previous page from the left. With width 1080,
            // xOffset 40 becomes -1040, and onDraw shows the last 40 columns of the previous page
            // at the left edge.
            if (xOffset > 0) { // 向右滑
                if (NumberUtils.isIn(dataModel.getFlipTypeToPrevPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                    swapPage();
                    dataModel.flippedToPrevPage(isEmulateEvent, pageFlipModeId);
                    xOffset -= screenWidth;
                    changeRenderer1(dataModel.getCurrPageNode(this));
                } else {
                    xOffset = 0;
                }
            } else if (xOffset <= -screenWidth) { // 向左滑
                if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                    swapPage();
                    dataModel.flippedToNextPage(isEmulateEvent, pageFlipModeId);
                    xOffset += screenWidth;
                    if (xOffset < 0) {
                        if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                            changeRenderer2(dataModel.getNextPageNode(this));
                        } else {
                            xOffset = 0;
                        }
                    }
                } else {
                    throw new IllegalStateException("理论上不应该到这里");
                }
            } else {
                // The first leftward step from 0 loads the next page into slot 2, or pins the
                // offset at 0 when there is none.
                if (oldOffsetX == 0 && xOffset < 0) { // 向左滑
                    if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                        changeRenderer2(dataModel.getNextPageNode(this));
                    } else {
                        xOffset = 0;
                    }
                }
            }
            postInvalidate();
            velocityTracker.addMovement(event);
        } else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
            int dx;
            if (moveDirection != MOVE_DIRECT_PREV && moveDirection != MOVE_DIRECT_NEXT) { // 通过点击进行翻页
                // Only a real tap with no partial slide is offered to page content first; the
                // played UP of flipToNextPage/flipToPrevPage goes on to the whole-page slide below.
                if (xOffset == 0 && !isEmulateEvent) {
                    if (handleClickEventV(event, 0)) {
                        // A side tap's played UP has already recycled and dropped the tracker.
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                        }
                        velocityTracker = null;
                        return true;
                    }
                }
                // Whatever the tap, a full-page slide starts from offset 0. The right half goes to
                // the next page (dx = -width) and the left half to the previous one (dx = +width),
                // and computeScrollSlide loads and swaps pages as the offset crosses the edges.
                float x = event.getX();
                xOffset = 0;
                if (x >= screenWidth / 2) {
                    curMoveDirection = moveDirection = MOVE_DIRECT_NEXT;
                    dx = -screenWidth;
                } else {
                    curMoveDirection = moveDirection = MOVE_DIRECT_PREV;
                    dx = screenWidth;
                }
                Logging.d("asmith-v", "startScroll1: xOffset: " + xOffset + ", dx: " + dx);
                isScrollerSrolling = true;
                lastScrollX = xOffset;
                scroller.startScroll(xOffset, 0, dx, 0, pageFlipMode.getFlipDuration());
                postInvalidate();
                flipState = FLIP_STATE_SETTLING;
                if (flipStateChangedListener != null) {
                    flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                }
                velocityTracker.recycle();
                velocityTracker = null;
            } else if (xOffset == 0) {
                flipState = FLIP_STATE_IDLE;
                if (flipStateChangedListener != null) {
                    flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                }
            } else { // 执行到此处,说明翻页是由于手势拖动进行
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                resetScrollerInterpolator();
                isScrollerSrolling = true;

                // Offset 0 shows slot 1 fully and -width shows slot 2 fully. A fast rightward
                // fling settles on slot 1 and a fast leftward one on slot 2. Example with xOffset
                // -300 and width 1080: dx is 300 or -780. A slow release uses position: at x 300
                // the slide completes to slot 2, and at x 800 it returns to slot 1.
                if (Math.abs(vx) > mMinimumVelocity) {
                    if (vx > 0) { // 向右滑动
                        dx = -xOffset;
                    } else {
                        dx = -(screenWidth + xOffset);
                    }
                } else {
                    float x = event.getX();
                    if (moveDirection == MOVE_DIRECT_UNKNOWN) {
                        if (x >= screenWidth / 2) {
                            dx = -(screenWidth + xOffset);
                        } else {
                            dx = -xOffset;
                        }
                    } else {
                        if (x >= screenWidth / 2) {
                            dx = -xOffset;
                        } else {
                            dx = -(screenWidth + xOffset);
                        }
                    }
                }
                if (moveDirection == MOVE_DIRECT_UNKNOWN || curMoveDirection == MOVE_DIRECT_UNKNOWN) {
                    if (dx > 0) { // 向右滑动
                        curMoveDirection = moveDirection = MOVE_DIRECT_PREV;
                    } else {
                        curMoveDirection = moveDirection = MOVE_DIRECT_NEXT;
                    }
                }
                Logging.d("asmith-v", "startScroll2: xOffset: " + xOffset + ", dx: " + dx);
                lastScrollX = xOffset;
                scroller.startScroll(xOffset, 0, dx, 0, pageFlipMode.getFlipDuration());
                postInvalidate();
                flipState = FLIP_STATE_SETTLING;
                if (flipStateChangedListener != null) {
                    flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                }

                Logging.d(TAG, "开始滑动了: vx=" + vx);

                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        return true;
    }

    /**
     * Animation is driven from absolute scroller positions, since lastScrollX starts at xOffset.
     * Crossing 0 swaps in the previous page, and landing exactly on 0 ends the animation. Crossing
     * -width swaps to the next page and ends there when no remainder is left. At the first or last
     * page the scroller is aborted. The trace text is logged once per frame.
     */
    public void computeScrollSlide() {
        StringBuilder sb = new StringBuilder();
        try {
            if (scroller.computeScrollOffset()) {
                sb.append("computeScrollSlide: xOffset=").append(scroller.getCurrX()).append(": ");

                sb.append("1->");
                int oldOffsetX = xOffset;
                int currX = scroller.getCurrX();
                int dx = currX - lastScrollX;
                lastScrollX = currX;
                xOffset += dx;
                if (xOffset > 0) {
                    sb.append("2->");
                    if (NumberUtils.isIn(dataModel.getFlipTypeToPrevPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                        sb.append("3->");
                        swapPage();
                        dataModel.flippedToPrevPage(isEmulateEvent, pageFlipModeId);
                        xOffset -= screenWidth;
                        changeRenderer1(dataModel.getCurrPageNode(this));
                        sb.append("5:").append(xOffset).append("->");
                        if (xOffset == 0) {
                            forceAbortScroller();
                            flipState = FLIP_STATE_IDLE;
                            if (flipStateChangedListener != null) {
                                flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                            }
                        }
                    } else {
                        sb.append("4->");
                        xOffset = 0;
                        forceAbortScroller();
                        flipState = FLIP_STATE_IDLE;
                        if (flipStateChangedListener != null) {
                            flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                        }
                    }
                } else if (xOffset <= -screenWidth) {
                    while (xOffset <= -screenWidth) {
                        if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                            swapPage();
                            dataModel.flippedToNextPage(isEmulateEvent, pageFlipModeId);
                            xOffset += screenWidth;
                            if (xOffset < 0) {
                                // 翻页后仍不完整
                                if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                                    changeRenderer2(dataModel.getNextPageNode(this));
                                } else {
                                    xOffset = 0;
                                    forceAbortScroller();
                                    flipState = FLIP_STATE_IDLE;
                                    if (flipStateChangedListener != null) {
                                        flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                                    }
                                    break;
                                }
                            } else {
                                // 翻页后完整了, 停止滚动
                                xOffset = 0;
                                forceAbortScroller();
                                postInvalidate();
                                flipState = FLIP_STATE_IDLE;
                                if (flipStateChangedListener != null) {
                                    flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                                }
                                break;
                            }
                        } else { // 当前在最后一页。不能再翻.
                            forceAbortScroller();
                            flipState = FLIP_STATE_IDLE;
                            if (flipStateChangedListener != null) {
                                flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                            }
                            break;
                        }
                    }
                } else {
                    if (oldOffsetX == 0 && xOffset < 0) { // 向左滑
                        if (NumberUtils.isIn(dataModel.getFlipTypeToNextPage(pageFlipModeId), BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES)) {
                            changeRenderer2(dataModel.getNextPageNode(this));
                        } else {
                            xOffset = 0;
                            forceAbortScroller();
                            flipState = FLIP_STATE_IDLE;
                            if (flipStateChangedListener != null) {
                                flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                            }
                        }
                    }
                }
                postInvalidate();
            } else {
                xOffset = 0;
                postInvalidate();
                isScrollerSrolling = false;
                flipState = FLIP_STATE_IDLE;
                if (flipStateChangedListener != null) {
                    flipStateChangedListener.onPageFlipStateChanged(flipState, false);
                }
            }
        } finally {
            Logging.d("asmith-v", sb.toString());
        }
    }

    /**
     * Called when a tap starts and ends in the middle zone.
     */
    public static interface IOnPopupMenuListener {
        public void onPopupBookViewMenu();
    }

    /**
     * Receives MOVE_DIRECT_NEXT or MOVE_DIRECT_PREV when a tap or drag aims at a side for which
     * the model reports FLIP_TYPE_NO.
     */
    public static interface IOnForceMoveListener {
        public void onForceMove(int moveDirection);
    }

    /**
     * Applies from the next tap; see getEventPos for the zones of each value.
     */
    public void setClickVersion(int version) {
        this.mClickVersion = version;
    }

    /**
     * In scroll mode, moves a rect from a renderer's page coordinates to view coordinates. Slot 1
     * shifts by yOffset, and slot 2 by getHeight() + yOffset - mVTP - mVBP (500 in the
     * handleClickEventV example). Other modes, offset 0 and renderers in neither slot leave the
     * rect unchanged.
     */
    public void convertRect(RectF rect, PageRenderer renderer) {
        if (pageFlipModeId == FLIP_MODE_SCROLL) {
            if (yOffset == 0) {
                return;
            }
            if (renderer == renderer1) {
                rect.offset(0, yOffset);
            } else if (renderer == renderer2) {
                rect.offset(0, getHeight() + yOffset - mVTP - mVBP);
            }
        }
    }

    /**
     * Height of the scrolling strip: 1000 - 150 - 150 = 700 with the defaults on a 1000 px view.
     */
    private int getVHeight() {
        return screenHeight - mVTP - mVBP;
    }

    /**
     * Only schedules a redraw; the pages are not re-rendered, and the new values reach renderers
     * through the next createAttrs.
     */
    public void setVTB(int vtp, int vbp) {
        this.mVTP = vtp;
        this.mVBP = vbp;
        postInvalidate();
    }

    /**
     * Read at the start of each later vertical flip, not by one already running.
     */
    public void setHeightFactorForScrollFlipMode(float factor) {
        mHeightFactorForScrollFlipMode = factor;
    }

    /**
     * Captures the current size, mode id and band values for one renderPage call.
     */
    private BookViewAttrs createAttrs() {
        BookViewAttrs.Builder builder = new BookViewAttrs.Builder();
        builder
                .setScreenWidth(screenWidth)
                .setScreenHeight(screenHeight)
                .setFlipModeId(pageFlipModeId)
                .setVBP(mVBP)
                .setVTP(mVTP);
        return builder.build();
    }

    /**
     * Fans one state change out to every registered listener in the order they were added; adding
     * a listener that is already present has no effect.
     */
    private static class PageFlipStateChangedListenerGroup implements IOnPageFlipStateChangedListener {
        private List<IOnPageFlipStateChangedListener> mGroup = new ArrayList<IOnPageFlipStateChangedListener>();

        public void add(IOnPageFlipStateChangedListener listener) {
            if (!mGroup.contains(listener)) {
                mGroup.add(listener);
            }
        }

        public void remove(IOnPageFlipStateChangedListener listener) {
            mGroup.remove(listener);
        }

        @Override
        public void onPageFlipStateChanged(int state, boolean swiped) {
            for (IOnPageFlipStateChangedListener l : mGroup) {
                l.onPageFlipStateChanged(state, swiped);
            }
        }
    }

    /**
     * swiped is true only when a touch itself caused the change: a drag fixing its direction, or a
     * DOWN stopping an animation. Animation and programmatic changes pass false.
     */
    public static interface IOnPageFlipStateChangedListener {
        public static final int FLIP_STATE_IDLE = 0;
        public static final int FLIP_STATE_DRAGGING = 1;
        public static final int FLIP_STATE_SETTLING = 2;

        void onPageFlipStateChanged(int state, boolean swiped);

    }
}
