package com.iflytek.lab.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast.
 */
public class HMToast {

    public static void show(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId));
    }
}
