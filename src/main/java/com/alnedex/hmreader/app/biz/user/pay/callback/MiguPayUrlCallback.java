/*
 * Listener for requesting a pay URL: onMigupayUrlStart and onMigupayUrlEnd bracket either the
 * returned MiguPayUrlInfo or the IflyException, and every method carries the onMigupayUrl prefix.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.MiguPayUrlInfo;

public interface MiguPayUrlCallback {

    void onMigupayUrlSuccess(MiguPayUrlInfo miguPayUrlInfo);

    void onMigupayUrlFailed(IflyException ex);

    void onMigupayUrlStart();

    void onMigupayUrlEnd();
}
