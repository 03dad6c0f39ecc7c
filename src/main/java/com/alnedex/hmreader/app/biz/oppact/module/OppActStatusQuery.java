/*
 * Asks the server whether one activity has already been participated in, once the user module has
 * supplied a user id, and forwards the status or any failure to the listener. OppModule uses it to
 * settle each pending gift activity.
 */
package com.alnedex.hmreader.app.biz.oppact.module;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActStatus;
import com.alnedex.hmreader.app.biz.oppact.listener.OppStatusListener;
import com.alnedex.hmreader.app.biz.oppact.remote.OppRemoteApi;
import com.alnedex.hmreader.app.biz.user.QueryCallback;

/**
 * 检查活动参加状态
 */
public class OppActStatusQuery {

    private OppRemoteApi api;

    private OppStatusListener listener;

    public OppActStatusQuery(OppStatusListener listener) {
        this.listener = listener;
        this.api = new OppRemoteApi();
    }

    /**
     * Returns the handle from queryNeedUserId. Errors from the user-id step and from the status
     * request both arrive at onFailure. When the listener is null, results and errors are dropped.
     */
    public CallHandler queryStatus(final long activityId, final String deviceId) {
        QueryCallback queryCallback = new QueryCallback(){

            @Override
            public CallHandler startQuery(String userId) {
                // The status request is keyed by activity id and the device id given by the
                // caller.
                CallHandler handler = api.queryActStatus(activityId, deviceId, new ActionCallback<OppActStatus>() {
                    @Override
                    public void onResponse(OppActStatus status) {
                        if(listener != null){
                            listener.onStatus(status);
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        if(listener != null){
                            listener.onFailure(e);
                        }
                    }
                });
                return handler;
            }

            @Override
            public void onQueryError(IflyException e) {
                if(listener != null){
                    listener.onFailure(e);
                }
            }
        };
        return ModuleRegistry.getUserModule().queryNeedUserId(queryCallback);
    }

}
