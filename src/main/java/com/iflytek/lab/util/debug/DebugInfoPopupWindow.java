/*
 * Shows a debug message in a white popup that spans the full width and wraps its height to the
 * text; tapping the message, or touching outside the popup, dismisses it.
 */
package com.iflytek.lab.util.debug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.lab.R;

public class DebugInfoPopupWindow extends PopupWindow {

    public DebugInfoPopupWindow(Context context, String msg) {
        super(context);

        // The view is inflated with a null parent, so the root layout's own layout params are
        // dropped; the width and height set below size the popup instead.
        View view = LayoutInflater.from(context).inflate(R.layout.window_debug_info, null);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // Focusable plus outside-touchable lets a touch outside the popup close it.
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv = (TextView) view.findViewById(R.id.debug_message);
        tv.setText(msg);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
