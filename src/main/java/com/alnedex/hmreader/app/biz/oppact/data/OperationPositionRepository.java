package com.alnedex.hmreader.app.biz.oppact.data;

import com.alnedex.hmreader.app.biz.oppact.domain.OperationPosition;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.app.biz.oppact.module.OppModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The operation positions known on the device (the cached opp list).
 */
public class OperationPositionRepository {

    public List<OperationPosition> loadPositions() {
        List<OperationPosition> positions = new ArrayList<>();
        List<Opp> opps = new OppModule().getOpps();
        if (opps != null) {
            for (Opp opp : opps) {
                OperationPosition position = new OperationPosition();
                position.posId = opp.posId;
                position.posContent = opp.posContent;
                position.adStart = opp.adStart;
                position.adInterval = opp.adInterval;
                positions.add(position);
            }
        }
        return positions;
    }
}
