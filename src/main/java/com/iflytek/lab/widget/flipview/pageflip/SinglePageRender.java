/*
 * Renders single-page reading into the textures of the page-flip engine's first page: each frame
 * draws the current, next or previous page from the data model onto one shared bitmap and hands it
 * to the page as its first or second texture, then draws either a flip frame or a still page.
 * After each frame it messages the handler, and onEndedDrawing either keeps animating or settles
 * into a full-page draw, shifting textures and event nodes forward and posting the flip result to
 * the model. The two volatile event nodes record which rendered pages can answer clicks.
 */
package com.iflytek.lab.widget.flipview.pageflip;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.BookViewModel;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.iflytek.lab.widget.flipview.BitmapManager;
import com.iflytek.lab.widget.flipview.PageFlipState;
import com.iflytek.lab.widget.flipview.PageRender;
import com.iflytek.lab.widget.flipview.component.Page;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

/**
 * 支持单页下的PageRender
 */
public class SinglePageRender extends PageRender implements PageRenderer.IOnPageDataChangedListener {
    /**
     * Event node of the page held in the first texture, which is the current page after a full
     * draw; it gets the first chance at synthesized clicks.
     */
    private volatile BookViewEventNode eventNode1;
    /**
     * Event node of the page held in the second texture, set by drawNextPage or drawPrevPage;
     * clicks reach it only when the first node does not handle them.
     */
    private volatile BookViewEventNode eventNode2;

    public SinglePageRender(Context context, EmulatePageFlip flip, Handler handler) {
        super(context, flip, handler);
    }

    @Override
    public void onDrawFrame(boolean shouldReloadTextures) {
        mPageFlip.deleteUnusedTextures();
        // A forced reload removes every texture and runs the cleanup again, so the set-checks
        // below find empty slots and redraw those pages.
        if (shouldReloadTextures) {
            mPageFlip.removeAllTextures();
            mPageFlip.deleteUnusedTextures();
        }

        Page page = mPageFlip.getFirstPage();

        // Moving and animating frames share one path that fills only empty texture slots, so an
        // ongoing flip draws each page once. Forward flips put the current page first and the next
        // page second; backward flips put the previous page first and the current page second.
        if (mDrawCommand == DRAW_MOVING_FRAME ||
                mDrawCommand == DRAW_ANIMATING_FRAME) {
            // 绘制翻页动画帧
            if (mPageFlip.getFlipState() == PageFlipState.FORWARD_FLIP) {
                // 如果前进的过程中，没有next，那么认为是没有正在等待的数据，绘制next
                if (!page.isSecondTextureSet()) {
                    // mBitmap is the single drawing surface for every page, so each draw is
                    // followed at once by the setter that takes it, before the next draw
                    // overwrites it.
                    drawNextPage();
                    page.setSecondTexture(mBitmap);
                }

                // shouldReloadTextures指示强制重新载入当前需要的纹理
                if (shouldReloadTextures && !page.isFirstTextureSet()) {
                    drawCurPage();
                    page.setFirstTexture(mBitmap);
                }

            } else {
                // 后退的过程中，没有prev纹理时绘制prev
                if (!page.isFirstTextureSet()) {
                    drawPrevPage();
                    page.setFirstTexture(mBitmap);
                }

                if (!page.isSecondTextureSet()) {
                    Log.d("fgtian-tex", "second texture is not set");
                    // 单页情况下，第二个Texture就是当前page
                    drawCurPage();
                    page.setSecondTexture(mBitmap);
                }
            }

            mPageFlip.drawFlipFrame();
        } else if (mDrawCommand == DRAW_FULL_PAGE) {
            // 只绘制默认状态，在没有任何进行动画的情况下使用
            drawCurPage();
            // A still page shows only the current page; clearing the second slot makes the next
            // flip draw its neighbour afresh.
            page.setFirstTexture(mBitmap);
            page.setSecondTexture(null);
            mPageFlip.drawPageFrame();
        }

        // 绘制完成之后，通知Handler
        Message msg = Message.obtain();
        // arg1 carries the command that was just drawn, so onEndedDrawing can decide whether
        // another animation frame is needed.
        msg.what = MSG_ENDED_DRAWING_FRAME;
        msg.arg1 = mDrawCommand;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Page page = mPageFlip.getFirstPage();
        // The shared bitmap is sized from the first page's width and height, not from the method
        // arguments, and binding it to mCanvas makes every later page draw land in it.
        mBitmap = BitmapManager.getInstance().createFirstBitmap((int) page.width(), (int) page.height());
        mCanvas.setBitmap(mBitmap);
    }

    @Override
    public boolean onEndedDrawing(int drawCommand) {
        boolean handled = false;
        // Only animation frames are handled here; any other command returns false and is left to
        // the caller.
        if (drawCommand == DRAW_ANIMATING_FRAME) {
            handled = true;
            // While the engine still animates, the command stays DRAW_ANIMATING_FRAME so the next
            // frame continues the flip.
            if (mPageFlip.animating()) {
                mDrawCommand = DRAW_ANIMATING_FRAME;
            } else {
                final PageFlipState flipState = mPageFlip.getFlipState();
                if (flipState == PageFlipState.END_WITH_BACKWARD) {
                    // The model is notified through a posted task on the handler, not directly
                    // from this drawing path.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dataModel != null)
                                dataModel.flippedToPrevPage(mPageFlip.isEmulateEvent(), 0);
                        }
                    });
                } else if (flipState == PageFlipState.END_WITH_FORWARD) {
                    // After a forward flip the shown next page becomes current: its texture moves
                    // into the first slot and its event node into eventNode1, and eventNode2 is
                    // cleared for the next neighbour.
                    mPageFlip.getFirstPage().setFirstTextureWithSecond();
                    eventNode1 = eventNode2;
                    eventNode2 = null;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dataModel != null)
                                dataModel.flippedToNextPage(mPageFlip.isEmulateEvent(), 0);
                        }
                    });
                } else if (flipState == PageFlipState.END_WITH_RESTORE) {
                    // 重置动画变形状态的绘制

                }

                // Every finished animation, including a restore, falls back to drawing a still
                // page.
                mDrawCommand = DRAW_FULL_PAGE;
            }
        }
        return handled;
    }

    private void drawNextPage() {
        // Without a model or ready data only the theme background is drawn, and eventNode2 keeps
        // its previous value.
        if (dataModel == null || !dataModel.isDataReady()) {
            drawBackground();
            return;
        }
        eventNode2 = dataModel.getNextPageNode(this).renderPage(mCanvas, getBookViewBackground(), null);
    }

    private void drawPrevPage() {
        if (dataModel == null || !dataModel.isDataReady()) {
            drawBackground();
            return;
        }
        // The previous page's node also goes into eventNode2, because during a backward flip it is
        // the page that is not yet current.
        eventNode2 = dataModel.getPrevPageNode(this).renderPage(mCanvas, getBookViewBackground(), null);
    }

    private void drawBackground() {
        // theme可能为空
        if (theme == null)
            return;
        ColorOrBitmapBackground bookViewBackground = theme.getBookViewBackground();
        if (bookViewBackground != null)
            bookViewBackground.draw(mCanvas);
    }

    private void drawCurPage() {
        if (dataModel == null || !dataModel.isDataReady()) {
            // theme可能为空
            if (theme != null) {
                drawBackground();
            }

            return;
        }

        eventNode1 = dataModel.getCurrPageNode(this).renderPage(mCanvas, getBookViewBackground(), null);
    }

    @Override
    public boolean canFlipForward(int offCode) {
        if (dataModel == null)
            return false;

        // Flipping is allowed both when the target page exists and when it still needs data, so a
        // flip can start before loading finishes.
        int flipType = dataModel.getFlipTypeToNextPage(offCode);
        return NumberUtils.isIn(flipType, BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES);
    }

    @Override
    public boolean canFlipBackward(int offCode) {
        if (dataModel == null)
            return false;

        int flipType = dataModel.getFlipTypeToPrevPage(offCode);
        return NumberUtils.isIn(flipType, BookViewModel.FLIP_TYPE_NEED_DATA, BookViewModel.FLIP_TYPE_YES);
    }

    @Override
    public void notifyPageDataChanged(PageRenderer renderer) {
        // A data change only asks the handler for a refresh; the redraw happens later.
        mHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
    }

    @Override
    public void forceFlipToNextPage() {
        // After the parent's forced flip the model is told directly, with no animation, and a
        // refresh is requested to show the new page.
        super.forceFlipToNextPage();
        if (dataModel != null)
            dataModel.flippedToNextPage(mPageFlip.isEmulateEvent(), 0);

        mHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
    }

    @Override
    public void forceFlipToPrevPage() {
        super.forceFlipToPrevPage();
        if (dataModel != null)
            dataModel.flippedToPrevPage(mPageFlip.isEmulateEvent(), 0);

        mHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
    }

    @Override
    public void drawFull() {
        super.drawFull();
        mHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
    }

    @Override
    public boolean handlePageClickEvent(PointF touchPoint) {
        BookViewEventNode first, second;
        // Both volatile nodes are read once into locals so the checks and calls below use one
        // consistent pair even if a frame reassigns the fields meanwhile.
        first = eventNode1;
        second = eventNode2;

        boolean handled = false;
        if (first != null || second != null) {
            long now = System.currentTimeMillis();
            // A tap is replayed as a down and an up with the same time and position; both events
            // are recycled once the nodes have seen them.
            MotionEvent downEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                    touchPoint.x, touchPoint.y, 0);
            // The second event carries ACTION_UP.
            MotionEvent upEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                    touchPoint.x, touchPoint.y, 0);
            if (first != null) {
                handled = first.handleEvent(downEvent, upEvent);
            }
            // 当前页未处理时交给另一页的事件node
            if (!handled && second != null) {
                handled = second.handleEvent(downEvent, upEvent);
            }
            downEvent.recycle();
            upEvent.recycle();
        }

        return handled;
    }

    @Override
    public void setSecondTextureWithFirst() {
        // Mirror of the forward shift: the current page's node moves to the second slot and the
        // first slot waits for a newly drawn page.
        eventNode2 = eventNode1;
        eventNode1 = null;
    }
}
