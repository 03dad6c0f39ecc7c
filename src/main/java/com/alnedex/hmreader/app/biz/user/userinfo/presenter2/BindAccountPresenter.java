/*
 * Binds a phone number to a user with a verification code and drives a view's loading indicator
 * and result callbacks. bindAccount shows loading, calls UserApi.sendBindCode, and handles the
 * reply on the Android main thread.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter2;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.biz.user.userinfo.repository.province.UserApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class BindAccountPresenter extends BasePresenter<BindAccountPresenter.BindAccountView> {

    public void bindAccount(final String userId, final String phone, final String verifyCode) {
        BindAccountView view;
        // Every view call checks getView first, so a detached view misses the update while the
        // request still completes.
        if ((view = getView()) != null) {
            view.showLoading();
        }
        UserApi.sendBindCode(phone, verifyCode, userId, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<Void>>() {
                    @Override
                    public void accept(ResultDto<Void> result) throws Exception {
                        BindAccountView view;
                        if ((view = getView()) != null) {
                            view.hideLoading();
                            // A reply the server marks unsuccessful passes the server's message to
                            // onBindFailure. A thrown error gets a fixed local message instead.
                            if (result.success()) {
                                view.onBindSuccess(phone, verifyCode);
                            } else {
                                view.onBindFailure(verifyCode, result.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        BindAccountView view;
                        if ((view = getView()) != null) {
                            view.hideLoading();
                            view.onBindFailure(verifyCode, "绑定账号失败");
                        }
                    }
                });
    }

    /**
     * Both outcomes give back the verification code that was passed to bindAccount.
     */
    public interface BindAccountView {
        void showLoading();

        void onBindSuccess(String phoneNo, String verifyCode);

        void hideLoading();

        void onBindFailure(String verifyCode, String errorMsg);
    }
}
