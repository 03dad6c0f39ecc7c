package com.alnedex.hmreader.app.biz.common.domain;

/**
 * Only name is held here.
 */
public class TabInfo2 {

    public String name;
}
