/*
 * Decides which sign-in result to show on the attached SignInView, using a cached result in
 * preferences and otherwise querying the status of the first OppAct from OppModule. Without a
 * network connection, or when there is no OppAct, the view gets showSignInError. A cached success
 * is reused only when the flag is set, the stored text is not blank and the stored time falls on
 * the same day as now. Otherwise the remote status decides success or failure and updates the
 * cached keys.
 */
package com.alnedex.hmreader.app.biz.shelf.presenter;

import android.content.Context;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActStatus;
import com.alnedex.hmreader.app.biz.oppact.listener.OppStatusListener;
import com.alnedex.hmreader.app.biz.oppact.module.OppActStatusQuery;
import com.alnedex.hmreader.app.biz.oppact.module.OppModule;
import com.alnedex.hmreader.app.biz.shelf.stat.OppActStats;

public class SignInPresenter extends BasePresenter<SignInPresenter.SignInView> {

    public interface SignInView {
        void showSignInSuccess(String successText);

        void showSignInFailure(String failureText);

        void showSignInError();
    }

    public void checkSignIn(Context context) {
        if (IflyHelper.isConnectNetwork(HMApp.getApp())) {
            boolean isSignIn = PreferenceUtils.getInstance().getBoolean("is_signin");
            String successText = PreferenceUtils.getInstance().getString("signin_success_text");
            // A missing time defaults to 0, the start of 1970, so the same-day test fails and a
            // query follows.
            long signInTime = PreferenceUtils.getInstance().getLong("signin_time", 0L);
            long currentTime = System.currentTimeMillis();
            // The OppAct is looked up before the cache check, even when a cached success ends up
            // being shown.
            final OppAct oppAct = new OppModule().getFirstOppAct(context);
            //已签到 (文案不为空) 且 时间为当天
            if (isSignIn && !StringUtils.isBlank(successText) && DateTimeUtil.isSameDay(currentTime, signInTime)) {
                SignInView view = getView();
                if (view != null) {
                    view.showSignInSuccess(successText);
                }
            } else if (null == oppAct) {
                SignInView view = getView();
                if (view != null) {
                    view.showSignInError();
                }
            } else {
                // posId is set to 1 on the act before the listener uses it for the show report.
                oppAct.posId = 1;
                final OppStatusListener statusListener = new OppStatusListener() {
                    @Override
                    public void onStatus(OppActStatus oppActStatus) {
                        if (oppActStatus != null) {
                            OppActStats.reportShow(oppAct);
                            // Status 1 is treated as failure and clears the cached flag. Any other
                            // value counts as success and stores the description along with the
                            // time the response arrived. Example: a success stored at 23:50
                            // followed by a check at 00:10 the next day fails isSameDay, so a new
                            // query is made.
                            if (oppActStatus.status == 1) {//失败
                                SignInView view = getView();
                                if (view != null) {
                                    view.showSignInFailure(oppActStatus.description);
                                }
                                PreferenceUtils.getInstance().putBoolean("is_signin", false);
                            } else {//成功
                                SignInView view = getView();
                                if (view != null) {
                                    view.showSignInSuccess(oppActStatus.description);
                                }
                                PreferenceUtils.getInstance().putBoolean("is_signin", true);
                                PreferenceUtils.getInstance().putString("signin_success_text", oppActStatus.description);
                                PreferenceUtils.getInstance().putLong("signin_time", System.currentTimeMillis());
                            }
                        } else {
                            SignInView view = getView();
                            if (view != null) {
                                view.showSignInError();
                            }
                        }
                    }

                    // A failed query is ignored, so the view receives none of its three calls in
                    // that case.
                    @Override
                    public void onFailure(IflyException e) {

                    }
                };
                new OppActStatusQuery(statusListener).queryStatus(oppAct.id, IflyHelper.getDeviceId(context));
            }

        } else {
            SignInView view = getView();
            if (view != null) {
                view.showSignInError();
            }
        }
    }
}
