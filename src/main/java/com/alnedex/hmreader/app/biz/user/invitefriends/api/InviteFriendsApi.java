/*
 * Builds GET requests for the invite-friends endpoints and passes them to the shared request
 * manager, which returns an Observable of the parsed result. Callers choose the threads to
 * subscribe and observe on.
 */
package com.alnedex.hmreader.app.biz.user.invitefriends.api;

import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.domain.InviteFriendsActivityInfo;
import com.alnedex.hmreader.app.biz.user.domain.InviteFriendsCountInfo;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;

public class InviteFriendsApi {

    public static Observable<ResultDto<InviteFriendsActivityInfo>> getInviteActivity(Object tag) {
        // The result object is read from the response node named activity.
        HttpRequest request = HttpRequest.create().useGet().setUrl(UrlConfig.getInviteActivityUrl()).setDataNodeName("activity");

        return RequestManager2.getInstance().requestRx(request, InviteFriendsActivityInfo.class, tag);
    }

    public static Observable<ResultDto<InviteFriendsCountInfo>> getInviteCount(String activityId, String lastTime, Object tag) {
        // lastTime is sent as given. The count presenter passes the server time saved after its
        // last successful count, or 0 before any.
        HttpRequest request = HttpRequest.create().useGet().setUrl(UrlConfig.getInviteeCountUrl())
                .addParam("activityId", activityId).addParam("lastTime", lastTime).setDataNodeName("data");

        return RequestManager2.getInstance().requestRx(request, InviteFriendsCountInfo.class, tag);
    }


}
