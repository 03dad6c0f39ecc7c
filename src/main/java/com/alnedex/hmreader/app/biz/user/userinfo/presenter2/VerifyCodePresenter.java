/*
 * Requests a verification code for a phone number. It first gets the current user ID from the user
 * module, then calls UserApi.bindPhone with it. A failed ID lookup and the server's reply both
 * reach the same subscriber on the main thread, which reports to the view.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter2;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.userinfo.repository.province.UserApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class VerifyCodePresenter extends BasePresenter<VerifyCodePresenter.VerifyCodeView> {

    public void sendVerifyCode(String phoneNumber, String scene) {
        ModuleRegistry.getUserModule()
                .queryNeedUserId((Object) null)
                .flatMap(new Function<DTO<String>, ObservableSource<ResultDto<Void>>>() {
                    @Override
                    public ObservableSource<ResultDto<Void>> apply(DTO<String> userId) throws Exception {
                        // When the ID lookup fails, its error type is copied into a ResultDto and
                        // emitted with Observable.just. The subscriber then sees it as an ordinary
                        // unsuccessful result instead of a stream error.
                        if (userId.success()) {
                            return UserApi.bindPhone(userId.data, phoneNumber, scene, null);
                        }
                        return Observable.just(ResultDto.<Void>fromDto(userId.<Void>copyExtInfo(userId.errorType)));
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<Void>>() {
                    @Override
                    public void accept(ResultDto<Void> result) throws Exception {
                        VerifyCodeView view = getView();
                        if (view == null) {
                            return;
                        }
                        // Only the success branch calls hideLoading, then passes the server
                        // message to onCodeSent. Failures pass the return code and message.
                        if (result.success()) {
                            view.hideLoading();
                            view.onCodeSent(result.message);
                        } else {
                            view.onCodeFailed(result.returnCode, result.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors thrown in either step arrive here and are reported with code
                        // -9999 and a fixed message.
                        VerifyCodeView view = getView();
                        if (view != null) {
                            view.onCodeFailed("-9999", "请求验证码失败");
                        }
                    }
                });
    }

    public interface VerifyCodeView {
        void hideLoading();

        void onCodeSent(String message);

        void onCodeFailed(String errorCode, String errorMsg);
    }
}
