/*
 * Turns on hardware acceleration for a window and forces software layer drawing for a view. Both
 * use reflection, so the platform constants and methods are looked up at run time. Any reflective
 * failure is logged and swallowed, which leaves the window or view unchanged.
 */
package com.iflytek.ys.core.util.system;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.iflytek.ys.core.util.log.Logging;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HardwareUtils {
    private static final String TAG = "HardwareUtils";
    
    /**
     * Throwing here, including from a reflective call, keeps the class usable only through its
     * static methods.
     */
    private HardwareUtils() {
        throw new RuntimeException("should not initialize");
    }
    
    /**
     * 开硬件加速功能
     * 
     * @param win
     */
    public static void openHardwareAccelerate(Window win) {
        Logging.d(TAG, "openHardwareAccelarate()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 3.0版本以上
            try {
                Class<?> layoutParamsClass = Class.forName("android.view.WindowManager$LayoutParams");
                // Both fields read the same constant, so flag and mask are equal. setFlags then
                // changes only that one bit and keeps every other window flag.
                Field flagHardwareAccelerated1 = layoutParamsClass.getDeclaredField("FLAG_HARDWARE_ACCELERATED");
                Field flagHardwareAccelerated2 = layoutParamsClass.getDeclaredField("FLAG_HARDWARE_ACCELERATED");
                int flag = flagHardwareAccelerated1.getInt(null);
                int mask = flagHardwareAccelerated2.getInt(null);
                Method method = Window.class.getDeclaredMethod("setFlags", int.class, int.class);
                method.invoke(win, flag, mask);
            } catch (Exception e) {
                Logging.e(TAG, "openHardwareAccelarate()", e);
            }
        }
    }

    /**
     * 作用:在Android 4.x上将View的图层类型设为软件绘制。
     * 参数：View的子类。
     */
    public static void closeLayerHardware(View view) {
        // The test is on the release string, not the SDK level: "4.4.2" matches, while "5.0" and
        // "10" do not.
        if ((Build.VERSION.RELEASE).startsWith("4.")) {
            try {
                Method method = View.class.getDeclaredMethod("setLayerType", int.class, Paint.class);
                method.setAccessible(true);
                Field field = View.class.getDeclaredField("LAYER_TYPE_SOFTWARE");
                field.setAccessible(true);
                // The static field is read with a null receiver, and a null Paint is passed as the
                // second argument of setLayerType.
                method.invoke(view, field.getInt(null), null);
            } catch (Exception e) {
                Logging.e(TAG, "closeLayerHardware()", e);
            }
        }
    }

}
