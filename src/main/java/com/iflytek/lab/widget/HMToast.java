/*
 * Shows toasts through the application context. Calls with a null context or text are ignored, and
 * the resource-id form shows its string short.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast, short unless asked otherwise.
 */
public class HMToast {

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /** duration: Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static void show(Context context, CharSequence text, int duration) {
        if (context == null || text == null) {
            return;
        }
        // Uses the application context, so the toast holds no reference to the calling context.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId));
    }
}
