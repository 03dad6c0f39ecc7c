/*
 * Receives the result of a flow config load: either the parsed FlowMsg or the failure as an
 * IflyException.
 */
package com.alnedex.hmreader.app.biz.update.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.update.domain.FlowMsg;

public interface FlowCallback {

    /**
     * 加载成功
     */
    void onFlowSuccess(FlowMsg flowMsg);

    /**
     * 加载出错
     */
    void onFlowError(IflyException exception);
}
