/*
 * Holds one API entry of the mock config, with a transient mock flag.
 */
package com.alnedex.hmreader.app.biz.debug.domain;

import android.support.annotation.Keep;

/**
 * 接口Mock配置中的一个接口
 */
@Keep
public class ApiItem {

    public String id;

    public String name;

    public transient boolean mock;
}
