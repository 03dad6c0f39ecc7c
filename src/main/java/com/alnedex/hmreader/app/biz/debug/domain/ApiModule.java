/*
 * Holds one module of the mock config and its API entries. Its transient flag marks them all as
 * mocked.
 */
package com.alnedex.hmreader.app.biz.debug.domain;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 接口Mock配置中的一个模块（assets/mock.json 的 modules 节点）
 */
@Keep
public class ApiModule {

    public String id;

    public String name;

    public List<ApiItem> apis;

    /**
     * 模块下所有接口都开启了mock
     */
    public transient boolean mock;
}
