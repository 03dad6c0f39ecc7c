package com.alnedex.hmreader.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * Back on a dialog that can't be cancelled (a forced update) closes it and leaves the app.
 */
public class KeyEventUtils {

    public static boolean handleKey(int keyCode, KeyEvent event, Dialog dialog, Context context) {
        // Only the key release counts, so one back press acts once; any other key is left to the
        // caller, which gets false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            return true;
        }
        return false;
    }
}
