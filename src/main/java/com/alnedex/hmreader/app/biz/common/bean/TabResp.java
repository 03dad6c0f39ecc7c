/*
 * Top-level tab response carrying a return code, message and the tab data payload.
 */
package com.alnedex.hmreader.app.biz.common.bean;

import android.support.annotation.Keep;

@Keep
public class TabResp {
    public String returnCode;
    public String returnMessage;
    public TabData data;
}
