// Stand-in for the Huawei system notch API (a device class, loaded by reflection from
// com.iflytek.lab.util.ScreenCompat): this machine's screen has no notch.
package com.huawei.android.util;

public final class HwNotchSizeUtil {

    private HwNotchSizeUtil() {
    }

    public static boolean hasNotchInScreen() {
        return false;
    }

    public static int[] getNotchSize() {
        return new int[]{0, 0};
    }
}
