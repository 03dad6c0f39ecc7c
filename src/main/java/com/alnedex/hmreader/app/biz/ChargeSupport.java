package com.alnedex.hmreader.app.biz;

import android.app.Application;

/**
 * 业务模块的接口
 */
public interface ChargeSupport {
    /**
     * 在module创建后调用，进行一些必要的初始化操作
     */
    void init(Application context);
}
