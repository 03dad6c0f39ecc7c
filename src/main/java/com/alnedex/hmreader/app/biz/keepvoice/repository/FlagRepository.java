/*
 * Declares a query that returns an Observable of a boolean DTO for a flag looked up by key and id.
 */
package com.alnedex.hmreader.app.biz.keepvoice.repository;

import com.alnedex.hmreader.app.bean.DTO;

import io.reactivex.Observable;

public class FlagRepository {

    public Observable<DTO<Boolean>> queryFlag(String key, String iflyId) {
        return null;
    }
}
