/*
 * Requests the balance for one user as a GET with a userId query parameter. It returns the RxJava
 * Observable that RequestManager2 builds, typed to BalanceInfo, and hands tag through to
 * RequestManager2 unchanged.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.repository.province;

import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;
import io.reactivex.Observable;

public class BalanceApi {

    public static Observable<ResultDto<BalanceInfo>> fetchBalance(String userId, Object tag) {
        HttpRequest request = HttpRequest.create().useGet().addParam("userId", userId)
                .setUrl(UrlConfig.getBalanceUrl());
        return RequestManager2.getInstance().requestRx(request, BalanceInfo.class, tag);
    }

}
