/*
 * Callback pair reporting an update check result as an UpdateMsg or an IflyException.
 */
package com.alnedex.hmreader.app.biz.common.feedback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;

public interface UpdateCallback {

    public void onUpdateSuccess(UpdateMsg msg);

    public void onUpdateFailure(IflyException e);
}
