/*
 * Answers whether the display has a notch, and how large it is, by probing vendor-specific system
 * classes and features through reflection and the PackageManager, with fixed sizes where no query
 * is made. hasNotch tries the probes in turn until one returns TRUE or FALSE; UNDEFINED from a
 * probe means it does not apply on this device, since reflection failures are swallowed. The
 * outcome, including the final FALSE fallback, is kept in static fields, so it is computed once
 * per process and shared by every caller.
 */
package com.iflytek.lab.util;

import android.content.Context;
import android.os.Build;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;

import java.lang.reflect.Method;

public class ScreenCompat {

    /**
     * Cached result of hasNotch; UNDEFINED means no probe has run yet.
     */
    private static Boolean3 HAS_NOTCH = Boolean3.UNDEFINED;
    private static int NOTCH_WIDTH = -1;
    private static int NOTCH_HEIGHT = -1;
    /**
     * Cached notch size from getNotchSizeHuaWei; -1 means not yet queried, and
     * getNotchWidthForHuawei stores 0 in both when no size is reported.
     */
    private static int HUAWEI_NOTCH_WIDTH = -1;
    private static int HUAWEI_NOTCH_HEIGHT = -1;

    /**
     * 是否有刘海屏
     */
    public static boolean hasNotch(Context context) {
        // Each step runs only while the cache is still undefined; once a probe gives a definite
        // answer, the next check takes its else branch and returns it. For example, if
        // hasNotchVivo returns FALSE, the second check returns false without running the other two
        // probes.
        if (HAS_NOTCH == null || HAS_NOTCH == Boolean3.UNDEFINED) {
            HAS_NOTCH = hasNotchVivo();
        } else {
            return HAS_NOTCH == Boolean3.TRUE;
        }
        if (HAS_NOTCH == null || HAS_NOTCH == Boolean3.UNDEFINED) {
            HAS_NOTCH = hasNotchInScreenForHuaWeiInner(context);
        } else {
            return HAS_NOTCH == Boolean3.TRUE;
        }
        if (HAS_NOTCH == null || HAS_NOTCH == Boolean3.UNDEFINED) {
            HAS_NOTCH = hasNotchOppo(context);
        } else {
            return HAS_NOTCH == Boolean3.TRUE;
        }
        // No probe applied: FALSE is cached so later calls return false immediately.
        if (HAS_NOTCH == null || HAS_NOTCH == Boolean3.UNDEFINED) {
            HAS_NOTCH = Boolean3.FALSE;
            return false;
        }
        return HAS_NOTCH == Boolean3.TRUE;
    }

    /**
     * 判断 OPPO 屏幕是否有刘海
     */
    public static Boolean3 hasNotchOppo(Context context) {
        String[] modelNumbers = new String[]{
                "PAAM00", "PAAT00",
                "PACM00", "PACT00",
                "CPH1831", "CPH1833"
        };
        for (String modelNumber : modelNumbers) {
            // Only the listed model strings are checked; for them the answer comes from the system
            // feature flag, and any other model yields UNDEFINED so hasNotch moves on.
            if (modelNumber.equalsIgnoreCase(Build.MODEL)) {
                return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")
                        ? Boolean3.TRUE : Boolean3.FALSE;
            }
        }
        return Boolean3.UNDEFINED;
    }

    /**
     * 获取oppo屏幕刘海的大小，使用 width：324 height：80 的默认数据
     */
    public static IntPair getNotchSizeOppo(Context context) {
        // The size is fixed, not queried, and null whenever hasNotchOppo is not TRUE.
        return hasNotchOppo(context) == Boolean3.TRUE ? new IntPair(324, 80) : null;
    }

    /**
     * vivo是否有刘海屏
     */
    private static Boolean3 hasNotchVivo() {
        try {
            Class ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getDeclaredMethod("isFeatureSupport", int.class);
            // The method is static, so invoke gets a null receiver; any failure, such as the class
            // being absent, falls through to UNDEFINED.
            boolean isHasNotchInScreen = (boolean) method.invoke(null, 0x00000020);
            return isHasNotchInScreen ? Boolean3.TRUE : Boolean3.FALSE;
        } catch (Throwable e) {}
        return Boolean3.UNDEFINED;
    }

    /**
     * VIVO刘海屏实际宽度
     */
    public static int getNotchWidthVivo(Context context) {
        return CommonUtils.dp2px(context, 100);
    }

    /**
     * VIVO刘海屏实际高度
     */
    public static int getNotchHeightVivo(Context context) {
        return CommonUtils.dp2px(context, 27);
    }

    /**
     * VIVO刘海屏状态栏高度
     */
    public static int getNotchStatusbarHeightVivo(Context context) {
        return CommonUtils.dp2px(context, 32);
    }

    /**
     * 是否华为 有刘海手机
     */
    public static boolean hasNotchInScreenForHuawei(Context context) {
        return hasNotchInScreenForHuaWeiInner(context) == Boolean3.TRUE;
    }

    /**
     * 是否刘海屏
     */
    private static Boolean3 hasNotchInScreenForHuaWeiInner(Context context) {
        try {
            final Class<?> notch = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // invoke ignores its receiver for a static method, so passing the Class object works
            // the same as null.
            boolean hasNotchInScreen = (boolean) notch.getMethod("hasNotchInScreen").invoke(notch);
            return hasNotchInScreen ? Boolean3.TRUE : Boolean3.FALSE;
        } catch (Throwable e) {}
        return Boolean3.UNDEFINED;
    }

    /**
     * 刘海区域宽度（px）
     *
     * @param context 上下文
     * @return 刘海区域宽度（px）
     */
    public static int getNotchWidthForHuawei(Context context) {
        // On the first call the size is fetched once and both width and height caches are filled,
        // so a later getNotchHeightForHuawei reads the cache without reflection.
        if (HUAWEI_NOTCH_WIDTH >= 0) {
            return HUAWEI_NOTCH_WIDTH;
        } else {
            IntPair size = getNotchSizeHuaWei(context);
            if (size != null) {
                HUAWEI_NOTCH_WIDTH = size.first;
                HUAWEI_NOTCH_HEIGHT = size.second;
            } else {
                // "不存在刘海区"
                HUAWEI_NOTCH_WIDTH = HUAWEI_NOTCH_HEIGHT = 0;
            }
            return HUAWEI_NOTCH_WIDTH;
        }
    }

    public static int getNotchHeightForHuawei(Context context) {
        if (HUAWEI_NOTCH_HEIGHT >= 0) {
            return HUAWEI_NOTCH_HEIGHT;
        } else {
            IntPair size = getNotchSizeHuaWei(context);
            if (size != null) {
                HUAWEI_NOTCH_WIDTH = size.first;
                HUAWEI_NOTCH_HEIGHT = size.second;
            }
            return HUAWEI_NOTCH_HEIGHT;
        }
    }

    /**
     * 用于获取华为手机刘海屏区域尺寸信息
     */
    public static IntPair getNotchSizeHuaWei(Context context) {
        IntPair ret = null;
        try {
            final Class<?> notch = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            int[] sizeI = (int[]) notch.getMethod("getNotchSize").invoke(notch);
            ret = sizeI != null ? new IntPair(sizeI) : null;
        } catch (Throwable e) {}
        return ret;
    }

    /**
     * 获取刘海手机的刘海区域高度
     *
     * @param context 环境
     */
    public static int getNotchHeight(Context context) {
        // Only these two probes are consulted, not hasNotchVivo or the hasNotch cache, so each
        // call repeats the reflection lookup.
        if (hasNotchInScreenForHuawei(context)) {
            // 华为手机
            return getNotchHeightForHuawei(context);
        } else if (hasNotchOppo(context) == Boolean3.TRUE) {
            // OPPO
            IntPair size = getNotchSizeOppo(context);
            return size != null ? size.second : 0;
        } else {
            // "不存在刘海区"
            return 0;
        }
    }

}
