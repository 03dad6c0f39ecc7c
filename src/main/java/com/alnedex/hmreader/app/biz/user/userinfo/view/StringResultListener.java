/*
 * Generic outcome callback: a string on success, an IflyException on failure.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.view;

import com.iflytek.lab.exception.IflyException;

public interface StringResultListener {
    void onSuccess(String tag);

    void onFailure(IflyException e);
}
