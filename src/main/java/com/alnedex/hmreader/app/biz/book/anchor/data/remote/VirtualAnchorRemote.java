/*
 * Requests the virtual anchor data with a GET to UrlConfig's virtuals URL, reads the payload from
 * the "data" node into VirtualAnchorData, and passes o along as the request's tag. A failed result
 * passes through unchanged, while a success without usable data is turned into a business error,
 * so callers handle both cases the same way.
 */
package com.alnedex.hmreader.app.biz.book.anchor.data.remote;

import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorData;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class VirtualAnchorRemote {

    public static Observable<ResultDto<VirtualAnchorData>> fetchRemoteAnchor(final Object o) {
        String url = UrlConfig.getVirtualsUrl();
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(url)
                .setDataNodeName("data");
        return RequestManager2.getInstance()
                .requestRx(request, VirtualAnchorData.class, o)
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return resolveResult((ResultDto) o);
                    }

                    public ObservableSource<ResultDto<VirtualAnchorData>> resolveResult(ResultDto<VirtualAnchorData> result) throws Exception {
                        Observable<ResultDto<VirtualAnchorData>> observable;
                        if (result.success()) {
                            // 返回成功但主播数据不可用时按业务错误处理
                            if (result.data == null || !result.data.support()) {
                                ResultDto newResult = new ResultDto(3);
                                newResult.setBusiError("-9999", "查询主播失败");
                                observable = Observable.just(newResult);
                            } else {
                                observable = Observable.just(result);
                            }
                        } else {
                            observable = Observable.just(result);
                        }
                        return observable;
                    }
                });
    }


}
