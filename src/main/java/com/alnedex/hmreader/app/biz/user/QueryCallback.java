/*
 * Lets a caller supply the query to start for an enuserId, returning its CallHandler, and receive
 * errors.
 */
package com.alnedex.hmreader.app.biz.user;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;

public interface QueryCallback {
    void onQueryError(IflyException exception);

    CallHandler startQuery(String enuserId);
}
