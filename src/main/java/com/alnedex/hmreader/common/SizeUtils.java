/*
 * Pixel sizes for 88 and 116 dp, each computed on every call by CommonUtils.dp2px with the
 * application context.
 */
package com.alnedex.hmreader.common;

import com.iflytek.lab.framework.BaseApplication;
import com.iflytek.lab.util.CommonUtils;

public class SizeUtils {

    public static final int getDp88() {
        return CommonUtils.dp2px(BaseApplication.getApplication(), 88f);
    }

    public static final int getDp116() {
        return CommonUtils.dp2px(BaseApplication.getApplication(), 116f);
    }
}
