/*
 * Declares the flow dialog module: callers ask isShowFlowDialog whether to show it, then show it
 * with a click listener or force it without one. init, which the holder calls, comes from
 * ModuleInitializer.
 */
package com.alnedex.hmreader.app.biz.update;

import android.content.Context;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.biz.ModuleInitializer;
import com.alnedex.hmreader.app.biz.update.domain.FlowMsg;

public interface IAppFlowModule extends ModuleInitializer {

    /**
     * 是否要显示弹窗
     */
    boolean isShowFlowDialog(Context context);

    /**
     * 显示弹窗
     */
    void showFlowDialog(Context context, FlowMsg msg, AlertDialog.OnClickListener listener);

    /**
     * 强制弹出流量弹窗
     */
    void showForcedFlowDialog(Context context, FlowMsg flowMsg);
}
