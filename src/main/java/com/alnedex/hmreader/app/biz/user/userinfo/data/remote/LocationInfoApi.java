/*
 * Posts the user's province and city to the user-update URL through the shared request queue. The
 * reply's "data" node is parsed into a LocationInfo and handed to the callback.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.data.remote;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.domain.LocationInfo;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

/**
 * Sends the user's province and city with a profile update; the answer says how the user pays.
 */
public class LocationInfoApi {

    /**
     * Neither argument is checked here, so null or empty values are sent as given.
     */
    public CallHandler uploadLocation(String province, String city, ActionCallback<LocationInfo> callback) {
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getUserUpdateUrl())
                .addParam("province", province)
                .addParam("city", city)
                .setDataNodeName("data")
                .setCallback(callback);
        // Wraps the result of enqueueRequest so the caller gets a handle on the queued call rather
        // than its response.
        return new NetworkHandler(RequestManager2.getInstance().enqueueRequest(request));
    }
}
