/*
 * Module contract for managing operation slots: register and unregister slots, reload, and fetch
 * the content list for a slot id as an observable result.
 */
package com.alnedex.hmreader.app.biz.oppact;

import io.reactivex.Observable;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleInitializer;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

import java.util.List;

/**
 * 运营活动模块
 */
public interface IOppModule extends ModuleInitializer {

    void addPosition(OppPosition position);

    Observable<DTO<List<OppContent>>> loadContents(int positionId);

    void removePosition(OppPosition position);

    void reload();
}
