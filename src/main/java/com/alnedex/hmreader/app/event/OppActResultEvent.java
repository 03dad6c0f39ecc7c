/*
 * Event holding an OppActParticipateResult together with an OppAct, both public fields set at
 * construction.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;

public class OppActResultEvent extends BaseEvent {

    public OppActParticipateResult result;
    public OppAct activity;

    public OppActResultEvent(OppActParticipateResult result, OppAct activity) {
        this.result = result;
        this.activity = activity;
    }
}
