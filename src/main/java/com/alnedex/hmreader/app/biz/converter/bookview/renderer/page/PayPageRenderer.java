/*
 * Renders a chapter's pay page: optional chapter-name lines, a centred sign-in prompt, and an
 * outlined pill button whose label depends on payMode. When canDraw allows it, drawPayButton draws
 * and returns the button's action node. Otherwise computeButtonRect rebuilds the same rectangle
 * without drawing, so the action target survives a partial redraw. The composite result also holds
 * an icon tap node unless the flip mode is 4. Strings, measured widths and the paint are static
 * caches shared by all instances.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.CompositeBookViewEvent;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.bookview.canvas.HMTextPaint;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bean.HMChapterNameLines;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.event.RectActionEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.RectTapEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.BatteryTimeBar;
import com.alnedex.hmreader.pagination.Paragraph;

public class PayPageRenderer extends PageRenderBase {

    /**
     * A value of 3 selects the buy-whole-book label. Any other value selects the buy-one-chapter
     * label.
     */
    private int payMode;
    /**
     * Set by the caller. Its paragraphs are drawn with a fresh font paint only when isNotEmpty
     * reports content.
     */
    public HMChapterNameLines lines;

    public PayPageRenderer(int payMode) {
        this.payMode = payMode;
    }

    private static String signText;
    private static float signTextWidth = -1f;
    private static String buyAllText;
    private static String buyOneText;
    /**
     * One width cache serves both buy labels, measured once from whichever label is drawn first.
     */
    private static float buyTextWidth = -1f;

    private static Paint paint;

    /**
     * Uses the HMRenderer.class lock to create the paint once with the theme red colour. Size and
     * typeface are refreshed on every call.
     */
    private void ensurePaint() {
        synchronized (HMRenderer.class) {
            if (null == paint) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(HMApp.getApp().getResources().getColor(R.color.theme_red));
            }
        }
        paint.setTextSize(ReadSettings.getDefaultPadding());
        paint.setTypeface(ReadSettings.getTypeface());
    }

    /**
     * Must match the geometry in drawPayButton. Example at 3x density with w 1080 and h 2000: the
     * button is 600x132, left 240, top 1000+60 = 1060, bottom 1192.
     */
    private RectF computeButtonRect(HMCanvas canvas) {
        int h = canvas.getHeight();
        int w = canvas.getWidth();
        int buttonWidth = CommonUtils.dp2px(HMApp.getApp(), 200);
        int buttonHeight = CommonUtils.dp2px(HMApp.getApp(), 44);
        int buttonTopPadding = CommonUtils.dp2px(HMApp.getApp(), 20);
        float left = (w - buttonWidth) / 2;
        float top = h / 2 + buttonTopPadding;
        return new RectF(left, top, left + buttonWidth, top + buttonHeight);
    }

    @Override
    protected BookViewEventNode renderContent(HMCanvas canvas, ColorOrBitmapBackground bg, BookViewAttrs attrs, PageViewState state) {
        // get parameter
        int flipModeId = attrs.mFlipModeId;

        // drawing...
        TextPaint textPaint = ReadSettings.getTextPaint();
        int h = canvas.getHeight();
        int w = canvas.getWidth();
        RectF batteryBounds = BatteryTimeBar.getBatteryBounds(w, h);
        BookViewEventNode eventNode;
        if (canDraw(canvas, bg)) {
            HMRenderer.drawBackground(canvas, bg);
            HMTextPaint mCharPaint = null;

            if (HMChapterNameLines.isNotEmpty(lines)) {
                mCharPaint = ReadSettings.createFontPaint();
                // Each paragraph lays itself out and draws with the shared font paint created just
                // above.
                for (Paragraph line : lines.mLines) {
                    line.draw(canvas, mCharPaint);
                }
            }
            eventNode = drawPayButton(canvas, bg, state);

            if (flipModeId != 4) {
                BatteryTimeBar.drawTime(canvas, textPaint, BatteryTimeBar.timeBounds, batteryBounds);
                if (state.selected) {
                    HMRenderer.drawIcon(canvas, canvas.getWidth(), canvas.getHeight());
                }
            }
        } else {
            // In the partial path only the battery strip is repainted, but the action rectangle
            // below is still produced.
            if (isVisited(1)) {
                canvas.clipRect(batteryBounds);
                HMRenderer.drawBackground(canvas, bg);

                if (flipModeId != 4) {
                    BatteryTimeBar.drawTime(canvas, textPaint, BatteryTimeBar.timeBounds, batteryBounds);
                }
            }

            RectF signRect = computeButtonRect(canvas);
            eventNode = new RectActionEventNode(state.renderer, signRect, state.pageListener);
        }

        RectTapEventNode iconEventNode = null;
        if (flipModeId != 4) {
            RectF rect = HMRenderer.calculateIconRect(null, w, h);
            iconEventNode = new RectTapEventNode(state.renderer, rect, state.pageListener);
        }
        // The icon node may be null, while the action node is present in both branches.
        return new CompositeBookViewEvent(eventNode, iconEventNode);
    }

    private BookViewEventNode drawPayButton(HMCanvas canvas, ColorOrBitmapBackground bg, PageViewState state) {
        if (null == signText) {
            signText = HMApp.getApp().getString(R.string.pay_read_text_sign);
        }
        int h = canvas.getHeight();
        int w = canvas.getWidth();
        ensurePaint();
        if (signTextWidth < 0) {
            signTextWidth = paint.measureText(signText);
        }
        float x = (w - signTextWidth) / 2;
        int y = h / 2;
        // The prompt's baseline is the vertical centre. The button starts 20dp below it.
        canvas.drawText(signText, x, y, paint);

        int buttonHeight = CommonUtils.dp2px(HMApp.getApp(), 44);
        int buttonWidth = CommonUtils.dp2px(HMApp.getApp(), 200);
        int buttonTopPadding = CommonUtils.dp2px(HMApp.getApp(), 20);
        // A radius of 22dp, half the 44dp height, makes the button a pill.
        int buttonRadius = CommonUtils.dp2px(HMApp.getApp(), 22);
        float left = (w - buttonWidth) / 2;
        float top = h / 2 + buttonTopPadding;

        // The shared paint is switched to stroke for the outline and back to fill for the label,
        // so later text draws are not outlined.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(CommonUtils.dp2px(HMApp.getApp(), 1));
        RectF buttonRect = new RectF(left, top, left + buttonWidth, top + buttonHeight);
        canvas.drawRoundRect(buttonRect, buttonRadius, buttonRadius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        String text;
        if (payMode == 3) {
            if (null == buyAllText) {
                buyAllText = HMApp.getApp().getString(R.string.pay_buy_all_book);
            }
            text = buyAllText;
        } else {
            if (null == buyOneText) {
                buyOneText = HMApp.getApp().getString(R.string.pay_buy_one_chapter);
            }
            text = buyOneText;
        }
        if (buyTextWidth < 0) {
            buyTextWidth = paint.measureText(text);
        }
        // The baseline is approximated as the button's middle plus half the text size, which
        // roughly centres the label.
        canvas.drawText(text, (w - buyTextWidth) / 2, top + buttonHeight / 2 + paint.getTextSize() / 2, paint);
        // The returned node covers the whole button rectangle drawn above.
        return new RectActionEventNode(state.renderer, buttonRect, state.pageListener);
    }


}
