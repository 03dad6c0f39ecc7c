/*
 * Logs a user in, either with a phone verification code or with a ticket, and tells both the view
 * and the app-wide event bus about the account change. Before calling UserApi, each login method
 * records whether the current user is a visitor and who that user is. On success, on the main
 * thread, it passes that record and the new user to notifyAccountChanged, which posts a USER
 * event, and then reports to the view. Failures carry the server's code and message, or -9999 with
 * a fixed message when an error is thrown.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter2;

import android.annotation.SuppressLint;

import com.iflytek.common.util.data.StringUtils;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.userinfo.repository.province.UserApi;
import com.alnedex.hmreader.app.event.FriendPairEvent;
import com.alnedex.hmreader.app.event.UserPairEvent;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class LoginPresenter extends BasePresenter<LoginPresenter.LoginView> {

    @SuppressLint("CheckResult")
    public void login(String userId, String phoneNumber, String verifyCode, String curUserId) {
        LoginView view = getView();
        if (view != null) {
            view.showLoading();
        }
        // These values are captured before the request, so notifyAccountChanged compares against
        // the account as it was when login started.
        boolean preIsVisitor = !ModuleRegistry.getUserModule().isLogin();
        User preUser = ModuleRegistry.getUserModule().getUser();
        UserApi.loginByCode(userId, phoneNumber, verifyCode, curUserId, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<User>>() {
                    @Override
                    public void accept(ResultDto<User> result) throws Exception {
                        LoginView view = getView();
                        if (view != null) {
                            view.hideLoading();
                            if (result.success()) {
                                // The change event is posted before onLoginSuccess. Because it
                                // sits inside the view check, it is posted only while a view is
                                // attached.
                                notifyAccountChanged(preIsVisitor, preUser, result.data);
                                view.onLoginSuccess("0", result.data);
                            } else {
                                view.onLoginFailure("0", result.returnCode, result.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LoginView view = getView();
                        if (view != null) {
                            view.hideLoading();
                            view.onLoginFailure("0", "-9999", "登录失败，请稍后再试");
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void loginWithTicket(String loginType, String ticket, String sign, String appId, String nonce, String curUserId) {
        LoginView view = getView();
        if (view != null) {
            view.showLoading();
        }
        boolean preIsVisitor = !ModuleRegistry.getUserModule().isLogin();
        User preUser = ModuleRegistry.getUserModule().getUser();
        UserApi.loginByType(loginType, ticket, sign, appId, nonce, curUserId, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<User>>() {
                    @Override
                    public void accept(ResultDto<User> result) throws Exception {
                        LoginView view = getView();
                        if (view != null) {
                            if (result.success()) {
                                notifyAccountChanged(preIsVisitor, preUser, result.data);
                                view.onLoginSuccess(loginType, result.data);
                            } else {
                                view.onLoginFailure(loginType, result.returnCode, result.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LoginView view = getView();
                        if (view != null) {
                            view.onLoginFailure(loginType, "-9999", "登录失败，请稍后再试");
                        }
                    }
                });
    }

    /**
     * The event depends on the prior state. A visitor who logs in always produces a
     * FriendPairEvent, even when either user is null. A logged-in user who switches produces a
     * UserPairEvent only when both users are known and their IDs differ. For example, switching
     * from user 1001 to 1002 posts a UserPairEvent, while logging in again as 1001 posts nothing.
     */
    private void notifyAccountChanged(boolean preIsVisitor, User preUser, User newUser) {
        if (!preIsVisitor) {
            // If either user is missing, it is only logged and no event is posted.
            if (preUser == null || newUser == null) {
                Logging.e("tracer", "切换前用户和切换后用户有一个为null");
            } else {
                UserPairEvent event = new UserPairEvent();
                event.fromUser = preUser;
                event.toUser = newUser;
                if (!StringUtils.isEquals(event.fromUser.userId, event.toUser.userId)) {
                    EventBusManager.post(EventType.USER, event);
                    Logging.d("UserModule", "切换账户成功，切换前用户信息：" + event.fromUser + ", 切换后用户信息：" + event.toUser);
                }
            }
        } else {
            FriendPairEvent event = new FriendPairEvent();
            event.fromUser = preUser;
            event.toUser = newUser;
            EventBusManager.post(EventType.USER, event);

            Logging.d("UserModule", "登录账户成功，登录前游客信息：" + event.fromUser + ", 登录后用户信息：" + event.toUser);
        }
    }

    /**
     * loginType is "0" for code login, or the caller's type for ticket login.
     */
    public interface LoginView {
        void showLoading();

        void onLoginSuccess(String loginType, User user);

        void onLoginFailure(String loginType, String errorCode, String errorMsg);

        void hideLoading();
    }

}
