/*
 * Builds the HTTP requests for the preference endpoints and hands them to the shared
 * RequestManager2, which returns Observables for the responses.
 */
package com.alnedex.hmreader.app.biz.user.readpreferences.model.remote;

import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;

import java.util.List;

public class PreferenceApi {

    public static Observable<ResultDto<Void>> postPreferences(List<Integer> preferenceIds, Object tag) {
        HttpRequest request = HttpRequest.create().usePost().setUrl(UrlConfig.getPreferenceSaveUrl())
                .addParam("preferenceIds", preferenceIds.toString());
        return RequestManager2.getInstance().requestRx(request, Void.class, tag);
    }

    public static Observable<ResultDto<String>> fetchPreferences(Object tag) {
        HttpRequest request = HttpRequest.create().useGet().setUrl(UrlConfig.getPreferenceListUrl());
        return RequestManager2.getInstance().requestRx(request, Void.class, tag);
    }

}
