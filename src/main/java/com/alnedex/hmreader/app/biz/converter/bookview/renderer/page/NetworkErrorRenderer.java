/*
 * Draws a full-page network-error notice: a cached error bitmap, a centred message and an outlined
 * pill-shaped retry button, all stacked and centred vertically on the canvas. renderContent draws
 * through drawErrorPage only when canDraw allows it. Otherwise it redraws just the battery/time
 * strip, and computeRetryRect rebuilds the same button rectangle without drawing, so the
 * long-press target still exists. The bitmap and both paints are static and shared by every
 * instance. Each paint's per-draw settings are refreshed when it is fetched.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.CompositeBookViewEvent;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ChapterContent;
import com.alnedex.hmreader.app.biz.converter.bookview.event.RectDelegateEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.RectLongPressEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.RectTapEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.BatteryTimeBar;

public class NetworkErrorRenderer extends PageRenderBase {

    /**
     * Decoded lazily by getErrorBitmap and decoded again if it has been recycled.
     */
    private static Bitmap networkErrorBitmap;

    private static Paint normalPaint;

    private static Paint redPaint;

    /**
     * When true, the partial redraw of the battery strip and the selection icon are skipped.
     */
    private boolean hideShadow;

    /**
     * Added to the inherited margin to position the footer notice drawn by
     * HMRenderer.drawFooterNotice.
     */
    private int pageIndex;

    public NetworkErrorRenderer(int pageIndex, boolean hideShadow) {
        this.hideShadow = hideShadow;
        this.pageIndex = pageIndex;
    }

    private static Bitmap getErrorBitmap() {
        if (networkErrorBitmap == null || networkErrorBitmap.isRecycled()) {
            networkErrorBitmap = BitmapFactory.decodeResource(HMApp.getApp().getResources(), R.drawable.network_error);
        }
        return networkErrorBitmap;
    }

    /**
     * Created once with the default padding as text size. Colour and typeface are re-read on every
     * call so theme and font changes apply.
     */
    private static Paint getNormalPaint() {
        if (null == normalPaint) {
            normalPaint = new Paint();
            normalPaint.setAntiAlias(true);
            normalPaint.setTextSize(ReadSettings.getDefaultPadding());
        }
        normalPaint.setColor(ReadSettings.getThemeColor());
        normalPaint.setTypeface(ReadSettings.getTypeface());
        return normalPaint;
    }

    private static Paint getRedPaint() {
        if (null == redPaint) {
            redPaint = new Paint();
            redPaint.setAntiAlias(true);
            redPaint.setColor(HMApp.getApp().getResources().getColor(R.color.theme_red));
            redPaint.setTextSize(ReadSettings.getDefaultPadding());
        }
        redPaint.setTypeface(ReadSettings.getTypeface());
        return redPaint;
    }

    /**
     * Repeats drawErrorPage's layout arithmetic without drawing, so both must change together.
     * Example at 3x density: height 2000, bitmap 300, text 42 gives startTop
     * (2000-(300+48+42+120))/2 = 745, errStrTop 1093, retryTop 1093+42+30 = 1165. With width 1080
     * the 570px-wide button starts at left 255.
     */
    private RectF computeRetryRect(int width, int height) {
        Bitmap bitmap = getErrorBitmap();
        Paint paint = getNormalPaint();
        int topPadding = CommonUtils.dp2px(HMApp.getApp(), 16);
        int bottomPadding = CommonUtils.dp2px(HMApp.getApp(), 10);
        int buttonHeight = CommonUtils.dp2px(HMApp.getApp(), 40);

        Rect textBound = new Rect();
        String errStr = "网络异常,请检查后重试";
        paint.getTextBounds(errStr, 0, errStr.length(), textBound);

        // The 10dp gap below the text is not part of the centred stack height, though it is added
        // when placing the button.
        int startTop = (height - (bitmap.getHeight() + topPadding + textBound.height() + buttonHeight)) / 2;
        int errStrTop = startTop + bitmap.getHeight() + topPadding;

        int retryTop = errStrTop + textBound.height() + bottomPadding;
        RectF retryRect = new RectF();
        int buttonWidth = CommonUtils.dp2px(HMApp.getApp(), 190);
        retryRect.left = (width - buttonWidth) / 2;
        retryRect.top = retryTop;
        retryRect.right = retryRect.left + buttonWidth;
        retryRect.bottom = retryRect.top + buttonHeight;

        return retryRect;
    }

    private BookViewEventNode drawErrorPage(HMCanvas canvas, PageViewState state) {
        Bitmap bitmap = getErrorBitmap();
        Paint paint = getNormalPaint();
        int topPadding = CommonUtils.dp2px(HMApp.getApp(), 16);
        int bottomPadding = CommonUtils.dp2px(HMApp.getApp(), 10);
        // This size stays on the shared static paint after the call, because getNormalPaint only
        // sets the size when it creates the paint.
        paint.setTextSize(CommonUtils.dp2px(HMApp.getApp(), 14));

        Rect textBound = new Rect();
        String errStr = "网络异常,请检查后重试";
        paint.getTextBounds(errStr, 0, errStr.length(), textBound);

        int buttonHeight = CommonUtils.dp2px(HMApp.getApp(), 40);
        int itemsHeight = bitmap.getHeight() + topPadding + textBound.height() + buttonHeight;

        int canvasHeight = canvas.getHeight();
        int width = canvas.getWidth();
        int startTop = (canvasHeight - itemsHeight) / 2;
        canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, startTop, null);
        int errStrTop = startTop + bitmap.getHeight() + topPadding;
        // Moves the measured bounds to the text's on-screen box so its top and bottom can centre
        // the baseline.
        textBound.offset((int) ((width - textBound.width()) / 2), errStrTop);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline = (box top + box bottom - ascent - descent) / 2, which centres the glyphs
        // vertically inside the box.
        canvas.drawText(errStr, (float) ((width - textBound.width()) / 2), (int) ((textBound.top + textBound.bottom - fm.top - fm.bottom) / 2.0f), paint);

        Paint redPaint = getRedPaint();
        int retryTop = errStrTop + textBound.height() + bottomPadding;
        RectF retryRect = new RectF();
        String retryStr = "重试";
        Paint.FontMetrics fontMetrics = redPaint.getFontMetrics();
        float len = redPaint.measureText(retryStr);
        int buttonWidth = CommonUtils.dp2px(HMApp.getApp(), 190);
        retryRect.left = (width - buttonWidth) / 2;
        retryRect.top = retryTop;
        retryRect.right = retryRect.left + buttonWidth;
        retryRect.bottom = retryRect.top + buttonHeight;

        // The shared red paint is switched to stroke for the outline, and the radius of half the
        // height makes the ends fully round.
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(CommonUtils.dp2px(HMApp.getApp(), 1));
        canvas.drawRoundRect(retryRect, buttonHeight / 2, buttonHeight / 2, redPaint);
        int baseLine = (int) ((retryRect.top + retryRect.bottom - fontMetrics.bottom - fontMetrics.top) / 2f);
        // The style is reset to fill before the label is drawn, so the next user of the static
        // paint does not get a stroke.
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setStrokeWidth(0);
        canvas.drawText(retryStr, (width - len) / 2, baseLine, redPaint);
        return new RectLongPressEventNode(state.renderer, retryRect, state.pageListener);
    }

    @Override
    protected BookViewEventNode renderContent(HMCanvas canvas, ColorOrBitmapBackground bg, BookViewAttrs attrs, PageViewState state) {
        // get parameter
        int flipModeId = attrs.mFlipModeId;

        // drawing...
        TextPaint textPaint = ReadSettings.getTextPaint();
        RectF batteryBounds = BatteryTimeBar.getBatteryBounds(canvas.getWidth(), canvas.getHeight());
        BookViewEventNode errorEvent;
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // The full draw happens only when canDraw allows it. Otherwise at most the battery strip
        // is repainted, clipped to its bounds.
        if (canDraw(canvas, bg)) {
            HMRenderer.drawBackground(canvas, bg);
            errorEvent = drawErrorPage(canvas, state);
            if (flipModeId != 4) {
                BatteryTimeBar.drawTime(canvas, textPaint, BatteryTimeBar.timeBounds, batteryBounds);
                if (!hideShadow && state.selected) {
                    HMRenderer.drawIcon(canvas, canvas.getWidth(), canvas.getHeight());
                }
            }
        } else {
            if (!hideShadow && isVisited(1)) {
                canvas.clipRect(batteryBounds);
                HMRenderer.drawBackground(canvas, bg);
                if (flipModeId != 4) {
                    BatteryTimeBar.drawTime(canvas, textPaint, BatteryTimeBar.timeBounds, batteryBounds);
                }
            }
            // Even without drawing, the retry hit rectangle is recomputed so a long press on the
            // button still works.
            RectF retryRect = computeRetryRect(canvas.getWidth(), canvas.getHeight());
            errorEvent = new RectLongPressEventNode(state.renderer, retryRect, state.pageListener);
        }

        CompositeBookViewEvent node;
        RectTapEventNode iconEventNode = null;
        // Flip mode 4 skips the time bar, the icon and the icon tap target.
        if (flipModeId != 4) {
            RectF rect = HMRenderer.calculateIconRect(null, w, h);
            iconEventNode = new RectTapEventNode(state.renderer, rect, state.pageListener);
        }

        RectDelegateEventNode tocNode = null;
        // The footer notice and its tap delegate are added only when the page listener is a
        // ChapterContent.
        if (state.pageListener instanceof ChapterContent) {
            RectF tocRect = HMRenderer.drawFooterNotice(canvas, w, h, margin + pageIndex);
            tocNode = new RectDelegateEventNode(state.renderer, tocRect, ((ChapterContent) state.pageListener));
        }
        // Combines the retry, icon and footer nodes. The icon and footer nodes may be null.
        node = new CompositeBookViewEvent(errorEvent, iconEventNode, tocNode);
        return node;
    }
}
