/*
 * Builds a GET request for the system config URL, parsed by ConfigParser, and offers it in two
 * forms: queued on RequestManager2 with a callback, or as an RxJava Observable of ResultDto.
 */
package com.alnedex.hmreader.app.biz.config.remote;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.converter.json.ConfigParser;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;

/**
 * 系统配置仓库
 */

public class ConfigRepository {

    /**
     * SysConfigLoader passes its own callback back into this method to send the request again
     * after a failure.
     */
    public void requestConfig(ActionCallback<ConfigInfo> callback) {
        RequestManager2.getInstance().enqueueRequest(HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getSysConfigUrl())
                .setParser(ConfigParser.class)
                .setCallback(callback));
    }

    /**
     * This is static so ConfigPresenter can use it without an instance; ConfigPresenter
     * resubscribes to the returned Observable when it retries.
     */
    public static Observable<ResultDto<ConfigInfo>> createConfigRequest() {
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getSysConfigUrl())
                .setParser(ConfigParser.class);
        return RequestManager2.getInstance().requestRx(request, ConfigInfo.class, null);
    }

}
