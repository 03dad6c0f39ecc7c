/*
 * Fetches the invite activity on each call and sends the outcome to the attached view. Success
 * data goes to showActivityInfo. A failed result's message, or a fixed text on error, goes to
 * showError. The request runs on RxJava's single shared scheduler, and results are delivered on
 * the Android main thread.
 */
package com.alnedex.hmreader.app.biz.user.invitefriends.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.biz.user.domain.InviteFriendsActivityInfo;
import com.alnedex.hmreader.app.biz.user.invitefriends.api.InviteFriendsApi;
import com.alnedex.hmreader.app.biz.user.invitefriends.view.InviteActivityView;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class InviteActivityPresenter extends BasePresenter<InviteActivityView> {

    public void queryInviteActivity() {
        InviteFriendsApi.getInviteActivity(null).subscribeOn(io.reactivex.schedulers.Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<InviteFriendsActivityInfo>>() {
                    @Override
                    public void accept(ResultDto<InviteFriendsActivityInfo> resultDto) throws Exception {
                        // The view may have been detached by the time the response arrives; when
                        // getView returns null the result is dropped.
                        InviteActivityView view = getView();
                        if (view != null) {
                            if (resultDto.success()) {
                                InviteFriendsActivityInfo activityInfo = resultDto.data;
                                view.showActivityInfo(activityInfo);
                            } else {
                                view.showError(resultDto.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        InviteActivityView view = getView();
                        if (view != null) {
                            // Every thrown error, network failure included, shows this same fixed
                            // message; the throwable itself is not reported.
                            view.showError("获取邀请好友活动失败");
                        }
                    }
                });
    }

}
