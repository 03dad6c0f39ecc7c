/*
 * Pairs an activity with its participation status in one response object.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

/**
 * Description:活动及活动状态
 */
@Keep
public class OppActWithStatus {

    public OppActStatus checkStatus;

    public OppAct activity;

}
