/*
 * Abstract base for page-flip rendering: it owns an HMCanvas, a bitmap and the EmulatePageFlip it
 * listens to. Input methods only set mDrawCommand, which subclasses read in onDrawFrame to choose
 * between a moving frame, an animating frame or a full-page redraw. The constructor registers this
 * object as the flip's listener and release removes it. The theme set through setTheme supplies
 * the background.
 */
package com.iflytek.lab.widget.flipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;

import com.iflytek.lab.widget.bookview.BookViewModel;
import com.iflytek.lab.widget.bookview.IBookViewTheme;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.flipview.pageflip.EmulatePageFlip;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

/**
 * 翻页动画执行类，持有Bitmap，执行翻页动画逻辑
 */
public abstract class PageRender implements IOnPageFlipListener {

    private static final String TAG = "PageRender";
    public static final int MSG_ENDED_DRAWING_FRAME = 1;
    public static final int MSG_ENDED_DRAWING_FRAME2 = 2;
    public static final int MSG_REFRESH_VIEW = 3;
    public static final int MSG_HANDLE_CUSTOM_EVENT = 4;
    public static final int MSG_FORCE_FLIP_PREV = 5;
    public static final int MSG_FORCE_FLIP_NEXT = 6;
    public static final int MSG_FLIP_STATE_CHANGED = 7;

    /**
     * Values stored in mDrawCommand; subclasses interpret them when a frame is drawn.
     */
    protected static final int DRAW_MOVING_FRAME = 0;
    protected static final int DRAW_ANIMATING_FRAME = 1;
    protected static final int DRAW_FULL_PAGE = 2;

    protected Context mContext;
    protected IBookViewTheme theme;
    protected EmulatePageFlip mPageFlip;
    protected Bitmap mBitmap;
    protected HMCanvas mCanvas;
    protected int mDrawCommand;
    protected Handler mHandler;

    protected BookViewModel dataModel;

    public PageRender(Context context, EmulatePageFlip pageFlip, Handler handler) {
        this.mContext = context;
        this.mPageFlip = pageFlip;
        // Starts with a full-page command so the first frame draws the whole page rather than a
        // partial flip.
        this.mDrawCommand = DRAW_FULL_PAGE;
        this.mCanvas = new HMCanvas();

        // Callbacks from the flip reach this object from here on, until release sets the listener
        // to null.
        this.mPageFlip.setListener(this);
        this.mHandler = handler;
    }

    public int getCanvasHeight() {
        // mCanvas is null after release, so this returns 0 instead of throwing.
        if (mCanvas == null) {
            return 0;
        }

        return mCanvas.getHeight();
    }

    public void release() {
        mPageFlip.setListener(null);
        // Any later use of mCanvas needs a null check, as getCanvasHeight does.
        mCanvas = null;
    }

    public boolean onFingerMove(float x, float y) {
        // Every move switches to moving-frame drawing and always reports the event as handled.
        mDrawCommand = DRAW_MOVING_FRAME;

        return true;
    }

    public boolean onFingerUp(float x, float y) {
        // If the flip is no longer animating when the finger lifts, the command is left unchanged
        // and false is returned.
        if (mPageFlip.animating()) {
            mDrawCommand = DRAW_ANIMATING_FRAME;
            return true;
        }
        return false;
    }

    /**
     * 强制向前翻一页
     */
    public void forceFlipToNextPage() {
        // Here the base class only requests a full redraw.
        mDrawCommand = DRAW_FULL_PAGE;
    }

    /**
     * 强制向后翻一页
     */
    public void forceFlipToPrevPage() {
        mDrawCommand = DRAW_FULL_PAGE;
    }

    public void drawFull() {
        mDrawCommand = DRAW_FULL_PAGE;
    }

    //--------------抽象方法----------------

    /**
     * 绘制一帧
     * @param forceFullRedraw true，强制刷新界面，false，则根据命令执行
     */
    public abstract void onDrawFrame(boolean forceFullRedraw);

    /**
     * 翻页结束当前帧绘制完成
     */
    public abstract boolean onEndedDrawing(int lastMsg);


    /**
     * View创建或大小发生变化，重新计算绘图的宽高
     */
    public abstract void onSurfaceChanged(int width, int height);

    /**
     * 第二屏数据设置为第一屏，比如翻页结束，将第二屏赋值给第一屏
     */
    public abstract void setSecondTextureWithFirst();

    public void setDataModel(BookViewModel dataModel) {
        this.dataModel = dataModel;
    }

    public boolean handlePageClickEvent(PointF point) {
        // By default no click is consumed.
        return false;
    }

    public void setTheme(IBookViewTheme theme) {
        this.theme = theme;
    }

    public ColorOrBitmapBackground getBookViewBackground() {
        // Returns null when no theme has been set.
        if (theme != null) {
            return theme.getBookViewBackground();
        } else {
            return null;
        }
    }
}
