/*
 * Requests update info through UpdateApi and caches the raw response in preferences. It publishes
 * the parsed UpdateMsg to the shared UpdateState.updateMsg and forwards success or failure to an
 * UpdateCallback.
 */
package com.alnedex.hmreader.app.biz.update.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.biz.common.feedback.UpdateCallback;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.update.repository.remote.UpdateApi;
import com.alnedex.hmreader.common.util.UpdateState;

public class UpdatePresenter {

    private UpdateApi repository;
    private UpdateCallback callback;

    public UpdatePresenter(UpdateCallback callback) {
        this.callback = callback;
        this.repository = new UpdateApi();
    }

    public void load() {
        repository.requestUpdate(new ActionCallback<UpdateMsg>() {

            @Override
            public void onResponse(UpdateMsg result) {
                deliver(result);
            }

            @Override
            public void onRawResponse(String resultStr) {
                // This override does not call super; its only work is to store the raw text under
                // UpdateApi.getUpdateCacheKey().
                PreferenceUtils.getInstance().putString(UpdateApi.getUpdateCacheKey(), resultStr);
            }

            private void deliver(UpdateMsg result) {
                if (callback != null && result != null) {
                    // The shared value is set before the callback runs, so UpdateReminder already
                    // sees the new message inside onUpdateSuccess. When there is no callback or
                    // the result is null, the shared value is left unchanged.
                    UpdateState.updateMsg = result;
                    callback.onUpdateSuccess(result);
                }
            }

            @Override
            public void onFailure(IflyException exception) {
                // Failures reach the callback but leave UpdateState.updateMsg as it was.
                if (callback != null) {
                    callback.onUpdateFailure(exception);
                }
            }
        });
    }
}
