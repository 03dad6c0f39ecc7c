/*
 * Fragment subclass holding one flag that starts false and can only be set to true through
 * markFlagged.
 */
package com.alnedex.hmreader.app.base;

/**
 * 用来储存fragment状态
 */
public class StateHolder extends HMBaseFragment {
    private boolean flag = false;//初始为false

    public void markFlagged() {
        flag = true;
    }

}
