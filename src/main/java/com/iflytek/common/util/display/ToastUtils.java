/*
 * Shows toasts from any Context. The View overload builds a new Toast on every call. The text and
 * resource overloads share one static Toast tied to the application context and reuse its
 * CustomToastView, changing only the text and duration, so a new message replaces the old one
 * instead of stacking. The showToastTip variants all route into the text path.
 */
package com.iflytek.common.util.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Shared by every text call; it is created on first use and never cleared here.
     */
    private static Toast mToast;

    /**
     * Returns null and shows nothing when context or view is null.
     */
    public static Toast show(Context context, View view, boolean isLongDuration) {
        Toast toast = null;
        if (context != null && null != view) {
            toast = new Toast(context);
            toast.setDuration(isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        }

        return toast;
    }

    /**
     * Resolves resId to a string and shows it through the text overload; a null context returns
     * null before the lookup.
     */
    public static Toast show(Context context, int resId, boolean isLongDuration) {
        if (context == null) {
            return null;
        }
        CharSequence text = context.getString(resId);
        return show(context, text, isLongDuration);
    }


    public static Toast show(Context context, CharSequence s, boolean isLongDuration) {
        // A null context or empty text yields null without touching the shared toast.
        if (context == null || TextUtils.isEmpty(s)) {
            return null;
        }
        // The static toast keeps this context, so the application context is used rather than the
        // caller's.
        context = context.getApplicationContext();

        if (mToast == null) {
            mToast = new Toast(context);
            View v = getToastView(context, s);
            mToast.setDuration(isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            mToast.setView(v);
        } else {
            // On API levels below 11 the visible toast is cancelled before it is reused.
            if (Integer.parseInt(Build.VERSION.SDK) < 11) {
                mToast.cancel();
            }

            View v = mToast.getView();
            // If the toast's view has been replaced by something else, a fresh CustomToastView is
            // built instead of updating the text.
            if ((v != null) && (v instanceof CustomToastView)) {
                ((CustomToastView) v).setText(s);
                mToast.setDuration(isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            } else {
                v = getToastView(context, s);
                mToast.setDuration(isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                mToast.setView(v);
            }
        }
        mToast.show();
        return mToast;
    }

    @NonNull
    private static View getToastView(Context context, CharSequence s) {
        View v = new CustomToastView(context);
        ((CustomToastView) v).setText(s);
        return v;
    }

    public static Toast showToastTip(final Context context, Toast toast, int strId) {
        String msg = context.getString(strId);
        return showToastTip(context, toast, msg);
    }

    /**
     * Defaults to a long duration and returns the shared toast from show.
     */
    public static Toast showToastTip(final Context context, Toast toast, final String msg) {
        return showToastTip(context, toast, msg, true);
    }

    public static Toast showToastTip(final Context context, Toast toast, final String msg, boolean isLongDuration) {
        return show(context, msg, isLongDuration);
    }

    /**
     * Toast View
     */
    private static class CustomToastView extends LinearLayout {
        private TextView mTv;

        /**
         * Fills the parent's width less 15dp margins on each side, with 30dp horizontal and 10dp
         * vertical padding, and is at least 40dp high and 200dp wide.
         */
        CustomToastView(final Context context) {
            super(context);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15F, dm);
            layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15F, dm);
            setLayoutParams(layoutParams);
            setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30F, dm),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, dm),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30F, dm),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, dm)
                    );
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);
            setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40F, dm));
            setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200F, dm));
            // LinearLayout skips onDraw by default; turning that off lets onDraw below paint the
            // rounded background.
            setWillNotDraw(false);
        }

        void setText(CharSequence s) {
            // The TextView is created on the first call, after clearing any children, and later
            // calls only change its text. Size unit 2 is TypedValue.COMPLEX_UNIT_SP.
            if (mTv == null) {
                removeAllViews();
                TextView t = mTv = new TextView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                t.setLayoutParams(layoutParams);
                t.setGravity(Gravity.CENTER);
                t.setTextColor(((Color.WHITE)));
                t.setTextSize(2, 15.0F);
                t.setText(s);
                addView(t);
            } else {
                mTv.setText(s);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Half the measured height makes the ends fully round. The int division floors, so a
            // height of 81px gives a radius of 40.
            float radius = getMeasuredHeight() / 2;
            float cornerRadius[] = {radius, radius, radius, radius, radius, radius, radius, radius};
            ShapeDrawable p = new ShapeDrawable(new RoundRectShape(cornerRadius, null, null));
            p.getPaint().setColor(Color.parseColor("#BB000000"));
            p.getPaint().setStyle(Paint.Style.FILL);
             // setBackground needs API 16, so older levels use setBackgroundDrawable.
             if (Build.VERSION.SDK_INT >= 16 ) {
                 setBackground(p);
             } else {
                 setBackgroundDrawable(p);
             }
        }
    }
}
