/*
 * One kind of error report: an id, a tip describing it, an integer type and an other flag for the
 * catch-all choice. Each has plain accessors, and @Keep holds the class through code shrinking.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

/**
 * 纠错类型
 */
@Keep
public class ErrorType {
    private String id;
    private String tip;     // 类型说明
    private int type;
    private boolean other;  // 是否是"其他"类型

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isOther() {
        return other;
    }

    public void setOther(boolean other) {
        this.other = other;
    }
}
