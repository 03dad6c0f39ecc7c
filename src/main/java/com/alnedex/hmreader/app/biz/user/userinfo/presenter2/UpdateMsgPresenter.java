/*
 * Asks the app update module for update information and passes the answer to an attached view.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter2;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.biz.update.AppUpdateModule;
import com.alnedex.hmreader.app.biz.update.AppUpdateModuleHolder;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;

public class UpdateMsgPresenter extends BasePresenter<UpdateMsgPresenter.UpdateMsgView> {

    public void checkUpdate() {
        // Each callback checks getView, so a result that arrives after the view detaches is
        // dropped. Any error becomes onUpdateCheckFailed, without its code or message.
        AppUpdateModuleHolder.getInstance().queryUpdateMsg(new AppUpdateModule.QueryCallback() {
            @Override
            public void onSuccess(UpdateMsg updateMsg) {
                UpdateMsgView view;
                if ((view = getView()) != null) {
                    view.onUpdateAvailable(updateMsg);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                UpdateMsgView view;
                if ((view = getView()) != null) {
                    view.onUpdateCheckFailed();
                }
            }
        });
    }

    public interface UpdateMsgView {
        void onUpdateCheckFailed();

        void onUpdateAvailable(UpdateMsg updateMsg);
    }

}
