/*
 * Mutable login options exposed as public fields; @Keep stops code shrinking from removing or
 * renaming the class and its members.
 */
package com.alnedex.hmreader.app.biz.converter.bean;

import android.support.annotation.Keep;

@Keep
public class JsLoginParams {

    public boolean needBindPhoneNumber;

    public boolean allowThirdpartyLogin;

    public String loginTip;

    public boolean checkParams() {
        return true;
    }
}
