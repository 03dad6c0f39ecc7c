/*
 * Declares the app update module. After init, a caller queries update info through QueryCallback,
 * which receives either an UpdateMsg or an error code and message. The caller then shows either a
 * normal update dialog with a click listener or a forced one without a listener.
 */
package com.alnedex.hmreader.app.biz.update;

import android.app.Application;
import android.content.Context;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;

public interface AppUpdateModule {

    /**
     * 初始化模块
     */
    void init(Application application);

    /**
     * 请求更新信息
     */
    void queryUpdateMsg(QueryCallback callback);

    /**
     * 显示更新弹窗
     */
    void showUpdateDialog(Context context, UpdateMsg msg, AlertDialog.OnClickListener listener);

    /**
     * 显示强制更新弹窗
     */
    void showForcedUpdateDialog(Context context, UpdateMsg msg);

    /**
     * Receives the outcome of queryUpdateMsg; errors arrive as a code string and a message string,
     * not as an exception object.
     */
    interface QueryCallback {

        /**
         * 请求成功
         */
        void onSuccess(UpdateMsg updateMsg);

        /**
         * 请求失败
         */
        void onError(String errCode, String errMessage);
    }
}
