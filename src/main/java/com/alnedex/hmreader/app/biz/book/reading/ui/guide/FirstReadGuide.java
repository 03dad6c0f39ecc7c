/*
 * Shows a one-time, tap-to-dismiss guide overlay on the reading screen. It appears only when the
 * "is_first_read.3" preference is unset and this instance is not already showing one. Tapping it
 * removes the overlay and stores the flag, so later calls add nothing.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;

/**
 * 首次阅读弹出引导
 */

public class FirstReadGuide {

    /**
     * The preference is written only on dismissal, so this flag is what stops a second overlay
     * being added while the first is still on screen.
     */
    private boolean guideShown = false;

    public void showGuide(BookReadFragment fragment, final ViewGroup container) {
        if (!guideShown && !PreferenceUtils.getInstance().getBoolean("is_first_read.3")) {
            // 如果是第一次使用，添加引导
            Context context = fragment.getContext();
            if (context != null) {
                // Set before the view is added, so a repeated call made before the tap returns
                // without inflating again.
                guideShown = true;
                final View guideView = View.inflate(context, R.layout.book_first_read_guide, null);
                container.addView(guideView);
                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideShown = false;
                        v.setVisibility(View.GONE);
                        container.removeView(v);
                        // The flag is stored only on tap, so if the screen closes before the user
                        // taps, the guide shows again next time.
                        PreferenceUtils.getInstance().putBooleanAsync("is_first_read.3", true);
                    }
                });
            }
        }
    }
}
