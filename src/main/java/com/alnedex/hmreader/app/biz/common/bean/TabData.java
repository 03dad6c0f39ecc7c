/*
 * Wrapper object holding the list of tabs inside a tab response.
 */
package com.alnedex.hmreader.app.biz.common.bean;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.biz.common.domain.TabInfo;

import java.util.List;

@Keep
public class TabData {
    public List<TabInfo> tab;
}
