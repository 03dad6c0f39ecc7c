/*
 * Builds two VIP GET requests as Rx observables. One asks for the user's VIP status, sent with the
 * user id and a fixed userType of 1; the other asks for the current VIP discount. Both read the
 * payload from the response's "data" node and hand the caller's tag to RequestManager2 with the
 * request.
 */
package com.alnedex.hmreader.app.biz.user.vip.data.remote;

import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;

/**
 * Description: Vip Remote Api
 */

public class VipRemoteApi {

    public static Observable<ResultDto<VipStatus>> fetchVipStatusObservable(String userId, Object tag) {
        HttpRequest request = HttpRequest.create().useGet()
                .setUrl(UrlConfig.getVipStatusUrl())
                .addParam("userId", userId)
                .addParam("userType", Integer.valueOf(1))
                .setDataNodeName("data");
        return RequestManager2.getInstance().requestRx(request, VipStatus.class, tag);
    }

    public static Observable<ResultDto<DiscountInfo>> fetchDiscountObservable(Object tag) {
        HttpRequest request = HttpRequest.create().useGet()
                .setUrl(UrlConfig.getVipDiscountUrl()).setDataNodeName("data");
        return RequestManager2.getInstance().requestRx(request, DiscountInfo.class, tag);
    }
}
