/*
 * Holds the hosting activity and its launch extras for a JavaScript bridge, and declares no
 * callable methods beyond what it inherits from JSInterface.
 */
package com.alnedex.hmreader.app.biz.converter.jsbridge;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.presenter2.JSInterface;

public class ActivityJsInterface extends JSInterface {

    private HMBaseActivity activity;
    private Bundle extras;

    public ActivityJsInterface(HMBaseActivity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }
}
