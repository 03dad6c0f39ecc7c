/*
 * Receives either the loaded list of Opp items or an IflyException on failure.
 */
package com.alnedex.hmreader.app.biz.oppact.listener;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;

import java.util.List;

public interface OppListListener {
    void onOppsLoaded(List<Opp> opps);

    void onFailure(IflyException e);
}
