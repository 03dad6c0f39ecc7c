/*
 * Handles a tapped campaign message. In the background it starts the main page with the message.
 * In the foreground it parses message.params as JSON and either shows an embedded campaign object
 * or fetches the campaign by id. In both cases the campaign goes to the handler chosen by
 * OppActHandlerFactory, and parse failures are logged with the raw params.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.ForegroundTracker;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.oppact.OppActHandlerFactory;
import com.alnedex.hmreader.app.biz.oppact.module.OppModule;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActWithStatus;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;

import org.json.JSONObject;

public class OppActMessageHandler extends BaseMessageHandler {

    public OppActMessageHandler() {
    }

    @Override
    public void handleMessage(final Context context, MessageEnvelope messageEnvelope) {
        // With no resumed activity there is no screen to show the campaign on, so the main page is
        // launched from the notification and receives the message instead.
        if (ForegroundTracker.getInstance().noActivitiesResumed()) {
            Logging.d("MessageModule", "App在后台，先启动主页，再处理活动点击逻辑");
            MainActivity.startFromNotification(context, messageEnvelope.message);
        } else {
            Logging.d("MessageModule", "App在前台，处理活动点击逻辑");
            String params = messageEnvelope.message.params;
            try {
                JSONObject params2JsonObject = new JSONObject(params);
                // optString returns an empty string when id is missing, which selects the
                // embedded-object branch.
                String activityId = params2JsonObject.optString("id");
                if (StringUtils.isEmpty(activityId)) {
                    //没有id时直接解析数据中的activity对象，否则根据id去拉数据
                    String joAct = params2JsonObject.getString("activity");
                    OppAct act = new Gson().fromJson(joAct, OppAct.class);
                    // A null result from Gson skips both tracking and showing.
                    if (act != null) {
                        // Banner-click tracking needs the page path, so it is reported only from
                        // an HMBaseActivity.
                        if (context instanceof HMBaseActivity) {
                            OppTracker.reportBannerClick(((HMBaseActivity) context).getPagePath(), act);
                        }
                        OppContent oppContent = new OppContent();
                        oppContent.activity = act;
                        OppActHandlerFactory.getHandler(act).onShow(context, oppContent);
                    }
                } else {
                    OppModule oppModule = new OppModule();
                    // Fetches the campaign by id together with the device id. If the status says
                    // the user already took part, a toast is shown instead of the campaign.
                    oppModule.queryOppAct(activityId, IflyHelper.getDeviceId(context), new OppModule.OppActResultCallback() {
                        @Override
                        public void onSuccess(OppActWithStatus oppActWithStatus) {
                            if (oppActWithStatus != null) {
                                // A null checkStatus counts as not participated, so the campaign
                                // is shown.
                                if (oppActWithStatus.checkStatus != null && oppActWithStatus.checkStatus.isParticipated()) {
                                    Logging.e("MessageModule", "您已参加过该活动");
                                    HMToast.show(context, "您已参加过该活动");
                                } else {
                                    OppAct activity = oppActWithStatus.activity;
                                    OppContent oppContent = new OppContent();
                                    oppContent.activity = activity;
                                    OppActHandlerFactory.getHandler(activity).onShow(context, oppContent);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // The failure message is both logged and shown to the user as a toast.
                            Logging.e("MessageModule", msg);
                            HMToast.show(context, msg);
                        }
                    });
                }
            } catch (Exception e) {
                Logging.e("MessageModule", "message params参数格式有误：" + params);
            }
        }
    }
}
