package com.iflytek.lab.framework;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * A popup window of an activity.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Activity activity) {
        // The popup takes the activity, not the application, as its context.
        super(activity);
    }
}
