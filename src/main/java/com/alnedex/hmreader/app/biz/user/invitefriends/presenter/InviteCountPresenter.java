/*
 * Queries how many friends were invited since the last saved query time, throttles repeat calls,
 * and passes the result to the attached view. The saved time is read from InviteSharedPreference
 * before the request. After each successful response it is replaced with the server's sysTime, so
 * both the next request and the throttle measure from it. Requests run on RxJava's single
 * scheduler, and results arrive on the Android main thread.
 */
package com.alnedex.hmreader.app.biz.user.invitefriends.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.user.domain.InviteFriendsCountInfo;
import com.alnedex.hmreader.app.biz.user.invitefriends.InviteSharedPreference;
import com.alnedex.hmreader.app.biz.user.invitefriends.api.InviteFriendsApi;
import com.alnedex.hmreader.app.biz.user.invitefriends.view.InviteCountView;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class InviteCountPresenter extends BasePresenter<InviteCountView> {

    /**
     * Held per presenter instance; it lets the first call through whatever the saved time is.
     */
    private boolean isFirstQuery = true;

    public void queryInviteCount(String activityId) {
        // 0 when nothing is saved yet, so the first request asks for everything since time 0.
        final long lastQueryTime = InviteSharedPreference.getInstance().getLong("latest.last.invite.count.time", 0L);
        long currentTime = DateTimeUtil.getServerTime();
        Logging.d("InviteCountPresenter", "xiaoming currentTime - lastQueryTime = " + (currentTime - lastQueryTime));
        Logging.d("InviteCountPresenter", "xiaoming isFristQuery = " + isFirstQuery);

        // The first query always runs; later ones are throttled (shorter interval in debug builds)
        if(!isFirstQuery) {
            if(IflyHelper.isDebug()) {
                // Example: saved 1,000,000 ms and current 1,050,000 ms gives 50,000, which is
                // under 60,000, so the call returns without a request.
                if(currentTime - lastQueryTime < 60000L) {
                    Logging.d("InviteCountPresenter", "xiaoming currentTime - lastQueryTime < DEBUG_INTERVAL");
                    return;
                }
            } else {
                if(currentTime - lastQueryTime < 120000L) {
                    return;
                }
            }
        }

        // Cleared before the request is sent. If the request fails, the saved time stays
        // unchanged, so later calls are throttled against the older time.
        isFirstQuery = false;

        Logging.d("InviteCountPresenter", "xiaoming queryInviteCount");

        InviteFriendsApi.getInviteCount(activityId, String.valueOf(lastQueryTime), null).subscribeOn(io.reactivex.schedulers.Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<InviteFriendsCountInfo>>() {
                    @Override
                    public void accept(ResultDto<InviteFriendsCountInfo> resultDto) throws Exception {
                        InviteCountView view = getView();
                        if (view != null) {
                            if (resultDto.success()) {
                                InviteFriendsCountInfo countInfo = resultDto.data;
                                // Stored asynchronously; the value saved is the server's sysTime,
                                // not the local currentTime read above.
                                InviteSharedPreference.getInstance().putLongAsync("latest.last.invite.count.time", countInfo.sysTime);
                                view.showCountInfo(countInfo);
                            } else {
                                view.showError(resultDto.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        InviteCountView view = getView();
                        if (view != null) {
                            view.showError("获取邀请好友活动失败");
                        }
                    }
                });
    }

}
