/*
 * Sends a participation request for one activity after the user module has supplied a user id,
 * then records the outcome locally before telling the caller. On success, an activity that is not
 * a sign-in activity is saved as a deleted id and marked deleted in OppModule. A sticky OPP event
 * carrying the result is then posted, and only after that does the listener get the result.
 * Failures from the user-id lookup and from the request itself both reach the listener's
 * onFailure.
 */
package com.alnedex.hmreader.app.biz.oppact.module;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.oppact.OppActHelper;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.listener.ParticipateListener;
import com.alnedex.hmreader.app.biz.oppact.remote.OppRemoteApi;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.app.event.OppActResultEvent;

/**
 * 参加活动
 */
public class OppActParticipator {
    private OppRemoteApi api;
    /**
     * May be null; every callback checks it before forwarding, so a participation without a
     * listener still updates local state and posts the event.
     */
    private ParticipateListener listener;

    public OppActParticipator(ParticipateListener listener) {
        this.listener = listener;
        this.api = new OppRemoteApi();
    }

    /**
     * Returns null without any listener call when content or its activity is missing. Otherwise it
     * returns the handle from queryNeedUserId, which covers the user-id step and the request
     * started inside it.
     */
    public CallHandler participate(final OppContent content) {
        if (content == null || content.activity == null) {
            return null;
        }
        final OppAct activity = content.activity;
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                String deviceId = IflyHelper.getDeviceId(HMApp.getApp());
                // The request carries the device id and the activity id.
                return api.participate(deviceId, activity.id, new ActionCallback<OppActParticipateResult>() {
                    @Override
                    public void onResponse(OppActParticipateResult result) {
                        Logging.d("IOppModule", "参加活动" + activity.desc() + "成功，发布参加活动成功事件");
                        // Sign-in activities skip both deletion records, so they do not join the
                        // stored deleted ids.
                        if(activity.type != OppAct.TYPE_OPP_ACT_SIGN) {
                            OppActHelper.saveDeletedActivityId(activity.id);
                            OppModule.markDeleted(content);
                        } else {
                            Logging.d("IOppModule", "签到活动参加后无需记录参加状态");
                        }
                        //发布参加活动成功事件
                        EventBusManager.postSticky(EventType.OPP, new OppActResultEvent(result, activity));
                        if (listener != null) {
                            listener.onParticipated(result);
                        }
                    }

                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        // The exception may be null. Only the log text differs, and the listener
                        // still receives the null.
                        if(e != null){
                            Logging.e("IOppModule", "参加活动" + activity.desc() + "失败，" + e.getMessage());
                        } else {
                            Logging.e("IOppModule", "参加活动" + activity.desc() + "失败");
                        }
                        if(listener != null){
                            listener.onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onQueryError(IflyException e) {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        };

        return ModuleRegistry.getUserModule().queryNeedUserId(queryCallback);
    }


}
