/*
 * Shows optional and forced app-update dialogs whose confirm button hands the UpdateMsg to
 * UpdateApi.downloadUpdate, and queries update info for a caller. queryUpdateMsg builds an
 * UpdateRepository, observes its single result on the Android main thread and turns it into
 * onSuccess or onError on the callback. isRemindUpdate reads the update message stored in
 * preferences under UpdateApi's cache key. The class holds no state, and init does nothing.
 */
package com.alnedex.hmreader.app.biz.update.impl;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.update.AppUpdateModule;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.update.repository.UpdateRepository;
import com.alnedex.hmreader.app.biz.update.repository.remote.UpdateApi;
import com.alnedex.hmreader.common.util.KeyEventUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

@Keep
public class AppUpdateModuleImpl implements AppUpdateModule {
    @Override
    public void init(Application app) {

    }

    @Override
    public void showUpdateDialog(final Context context, final UpdateMsg updateMsg, AlertDialog.OnClickListener onClickListener) {
        // The caller's listener is attached only to the left cancel button; the right button
        // always starts the download.
        AlertDialog dialog = new AlertDialog(context)
                .setTitle(context.getString(R.string.update_title))
                .setMessage(updateMsg.getUpdateContent())
                .setMessageGravity(Gravity.LEFT)
                .setRightButton(context.getString(R.string.update_ok), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateApi.downloadUpdate(context, updateMsg);
                    }
                }).setLeftButton(context.getString(R.string.update_cancle), onClickListener);
        // The top image is enabled before show() so it is part of the first layout.
        dialog.showTopImageView();
        dialog.show();
    }

    @Override
    public void showForcedUpdateDialog(final Context context, final UpdateMsg updateMsg) {
        final AlertDialog dialog = new AlertDialog(context);
        // Returning false leaves the key unconsumed after KeyEventUtils has handled it, so default
        // dialog handling still applies.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                KeyEventUtils.handleKey(keyCode, event, dialog, context);
                return false;
            }
        });
        dialog.showTopImageView();
        // cancelable(false) with one center button leaves the user only the download action.
        dialog.setTitle(context.getString(R.string.update_title)).cancelable(false)
                .setMessage(updateMsg.getUpdateContent())
                .setMessageGravity(Gravity.LEFT)
                .setCenterButton(context.getString(R.string.update_ok), true, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateApi.downloadUpdate(context, updateMsg);
                    }
                }).show();
    }

    public boolean isRemindUpdate(Context context) {
        String remindUpdateJson = PreferenceUtils.getInstance().getString(UpdateApi.getUpdateCacheKey());
        // A blank or absent stored value gives false without parsing.
        if (StringUtils.isNotBlank(remindUpdateJson)) {
            UpdateMsg updateMsg = UpdateApi.parseUpdateMsg(remindUpdateJson);
            return updateMsg.isRemindUpdate();
        } else {
            return false;
        }
    }

    @Override
    public void queryUpdateMsg(final QueryCallback callback) {
        UpdateRepository repo = new UpdateRepository();
        // observeOn moves delivery to the main thread, so callback methods may touch views.
        repo.fetchUpdateMsg().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<UpdateMsg>>() {
            @Override
            public void accept(DTO<UpdateMsg> dto) throws Exception {
                if (dto.success()) {
                    // With a null callback the result is still fetched but dropped.
                    if (callback != null) {
                        callback.onSuccess(dto.data);
                    }
                } else if (callback != null) {
                    // A result that does not report success passes its own return code and message
                    // through to the caller.
                    callback.onError(dto.returnCode, dto.message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (callback != null) {
                    // Any error in the stream becomes the fixed code "-9999" with the message
                    // "error querying upgrade info".
                    callback.onError("-9999", "查询升级信息出错");
                }
            }
        });
    }
}
