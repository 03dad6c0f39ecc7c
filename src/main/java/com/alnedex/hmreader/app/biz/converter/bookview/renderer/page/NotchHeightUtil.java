/*
 * Returns the notch height in pixels. It asks the Huawei check first, then the Oppo one only when
 * its three-state answer is TRUE, and otherwise returns 0.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.ScreenCompat;
import com.alnedex.hmreader.app.biz.common.HMApp;

public class NotchHeightUtil {

    public static final int getNotchHeight() {
        HMApp app = HMApp.getApp();
        int id = 0;
        if (ScreenCompat.hasNotchInScreenForHuawei(app)) {
            id = ScreenCompat.getNotchHeightForHuawei(app);
        } else if (ScreenCompat.hasNotchOppo(app) == Boolean3.TRUE) {
            IntPair oppoNotchSize = ScreenCompat.getNotchSizeOppo(app);
            // The Oppo size may be null, and its second value is taken as the height.
            if (null != oppoNotchSize) {
                id = oppoNotchSize.second;
            }
        }
        return id;
    }
}
