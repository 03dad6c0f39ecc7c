/*
 * Keep-voice info data. getTotal reports how many sentences training needs.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

/**
 * 留声机信息
 */
@Keep
public class Info {

    /**
     * 训练需要录制的句子总数
     */
    private int total;

    public int getTotal() {
        return total;
    }
}
