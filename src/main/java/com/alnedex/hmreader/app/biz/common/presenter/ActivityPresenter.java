/*
 * Presenter that keeps a reference to the HMBaseActivity supplied when it is constructed.
 */
package com.alnedex.hmreader.app.biz.common.presenter;

import com.alnedex.hmreader.app.base.HMBaseActivity;

public class ActivityPresenter implements Presenter {

    private HMBaseActivity activity;

    public ActivityPresenter(HMBaseActivity activity) {
        this.activity = activity;
    }

}
