/*
 * Receives either an OppActStatus result or an IflyException when the request fails.
 */
package com.alnedex.hmreader.app.biz.oppact.listener;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActStatus;

public interface OppStatusListener {
    void onStatus(OppActStatus status);

    void onFailure(IflyException e);
}
