/*
 * Reads and writes the per-window screen brightness override kept in the window's layout params.
 * setBrightness must set the attributes back for the change to apply. Values from 0 to 1 set the
 * level; a negative value means no override.
 */
package com.iflytek.lab.util;

import android.view.Window;
import android.view.WindowManager;

public class BrightnessUtils {
    public static void setBrightness(Window window, float brightness) {
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.screenBrightness = brightness;
        window.setAttributes(attr);
    }
    
    public static float getBrightness(Window window) {
        WindowManager.LayoutParams attr = window.getAttributes();
        return attr.screenBrightness;
    }
}
