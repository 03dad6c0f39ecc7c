/*
 * Reports a participation request through a start signal, an OppActParticipateResult on success,
 * or an IflyException.
 */
package com.alnedex.hmreader.app.biz.oppact.listener;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;

public interface ParticipateListener {
    void onStart();

    void onParticipated(OppActParticipateResult result);

    void onFailure(IflyException e);
}
