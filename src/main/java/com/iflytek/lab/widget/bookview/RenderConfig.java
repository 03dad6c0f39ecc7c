/*
 * Mutable render settings: three public int fields and a read-flag switch behind a getter and
 * setter. The defaults are 0 and false.
 */
package com.iflytek.lab.widget.bookview;

public class RenderConfig {

    public int mFlipModeId;
    public int mVTP;
    public int mVBP;
    private boolean mShowReadFlag;

    public boolean isShowReadFlag() {
        return mShowReadFlag;
    }

    public void setShowReadFlag(boolean showReadFlag) {
        this.mShowReadFlag = showReadFlag;
    }
}
