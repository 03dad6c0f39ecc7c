/*
 * Runs the sign-in activity action. After suppression, user, network and once-only checks pass, it
 * submits the content through OppActParticipator and turns a result into a reward dialog plus
 * saved sign-in state. The callback built in open reports statistics, picks the balance or
 * vouchers dialog by gift type, stores the preferences, then forwards each event to the optional
 * listener. OppDialogHelper.dialogShowing is raised before the request and lowered here only on a
 * null result.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.content.Context;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.oppact.module.OppActParticipator;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.listener.ParticipateListener;
import com.alnedex.hmreader.app.biz.oppact.ui.OppDialogHelper;
import com.alnedex.hmreader.app.biz.shelf.stat.OppActStats;
import com.alnedex.hmreader.app.biz.user.UserUtils;

public class SignInModule extends BaseOppAction{

    /**
     * Optional observer that receives every forwarded event when non-null. The callback reads this
     * field when each event fires, so setting it after open still takes effect.
     */
    private ParticipateListener listener;

    @Override
    public void open(final Context context, OppContent oppContent) {
        final OppAct act = oppContent.activity;
        // A global suppression flag silently cancels the action before any check or report.
        if(OppDialogHelper.suppressed){
            return;
        }
        // Without a valid user id nothing is requested and the failure is only logged, so the
        // caller gets no callback.
        if(!UserUtils.isValidUserId(ModuleRegistry.getUserModule().getUserId())){
            Logging.e("IOppModule", "user id does not exist");
            return;
        }
        if (IflyHelper.isConnectNetwork(HMApp.getApp())) {
            // The "is_signin" preference makes sign-in one-shot. Once a result has stored true,
            // later opens do nothing and no callback fires.
            boolean hasSignedIn = PreferenceUtils.getInstance().getBoolean("is_signin");
            if (!hasSignedIn) {
                // Raised before the request, so readers of the flag treat a dialog as pending
                // while the network call runs.
                OppDialogHelper.dialogShowing = true;
                OppActStats.reportClick(act);
                act.posId = 1;
                ParticipateListener callback = new ParticipateListener() {
                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onParticipated(OppActParticipateResult result) {
                        if (result != null) {
                            ModuleRegistry.getUserModule().queryBalanceInfo(true, null);

                            OppActStats.reportParticipate(act, result);
                            // Only money and voucher gifts get a dialog; any other giftType still
                            // stores the sign-in state below. For money, a giftAmount of 50 is
                            // passed as the text "50".
                            if(OppActParticipateResult.GIFT_TYPE_MONEY == result.giftType) {
                                OppDialogHelper.getInstance().showBalanceDialog(context, String.valueOf(result.giftAmount), R.drawable.activityresult);
                            } else if (result.giftType == OppActParticipateResult.GIFT_TYPE_VOUCHERS) {
                                OppDialogHelper.getInstance().showVouchersDialog(context, result, R.drawable.activityresult);
                            }

                            // 保存签到状态
                            PreferenceUtils.getInstance().putBoolean("is_signin", true);
                            // The current device time is stored in milliseconds beside the success
                            // text.
                            PreferenceUtils.getInstance().putString("signin_success_text", result.description);
                            PreferenceUtils.getInstance().putLong("signin_time", System.currentTimeMillis());

                            // The listener is told only after the dialog and preferences are in
                            // place.
                            if (listener != null) {
                                listener.onParticipated(result);
                            }
                        } else {
                            // A null result means no dialog will appear, so the pending flag is
                            // cleared and the listener is not called.
                            OppDialogHelper.dialogShowing = false;
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                };
                new OppActParticipator(callback).participate(oppContent);
            }
        } else {
            // When offline, a toast is shown and no request is made, leaving the sign-in flag
            // unchanged.
            HMToast.show(context, context.getString(R.string.network_not_available));
        }
    }


    public void setListener(ParticipateListener listener) {
        this.listener = listener;
    }
}
