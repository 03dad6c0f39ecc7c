/*
 * Drawee image view that overlays a multiply colour filter on whatever drawable it shows.
 * setShadowColor only records the filter and invalidates; the filter is attached to the drawable
 * in onDraw, and attached again whenever the drawable instance changes, such as after a new image
 * loads.
 */
package com.alnedex.hmreader.app.biz.nightmode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;

public class ShadowDraweeView extends SimpleDraweeView {

    private PorterDuffColorFilter colorFilter;
    /**
     * Starts true so nothing is applied until a colour has been set; colorFilter is null before
     * then.
     */
    private boolean colorApplied = true;
    /**
     * Weak so the view does not keep an old drawable alive; it is only compared by identity.
     */
    private WeakReference<Drawable> appliedDrawable = null;

    public ShadowDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShadowColor(int color) {
        colorApplied = false;
        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // 图片资源发生变化，判定为需要添加蒙层
        if (appliedDrawable != null && drawable != appliedDrawable.get()) {
            colorApplied = false;
        }
        // With no drawable loaded yet, the filter stays pending and is applied on a later draw.
        if (!colorApplied && drawable != null) {
            drawable.setColorFilter(colorFilter);
            appliedDrawable = new WeakReference<>(drawable);
            colorApplied = true;
        }

        super.onDraw(canvas);
    }
}
