/*
 * Loads a voice token for the current user and hands the outcome to an attached TokenCallback. A
 * logged-in user with a non-blank phone number gets a token fetched for that number. A logged-in
 * user without one, and a user who is not logged in, both get the default token. Replies and
 * thrown errors reach the view the same way as in VoiceTaskPresenter.
 */
package com.alnedex.hmreader.app.biz.keepvoice.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.keepvoice.domain.Token;
import com.alnedex.hmreader.app.biz.keepvoice.repository.TokenRepository;
import com.alnedex.hmreader.app.biz.keepvoice.view.TokenCallback;
import com.alnedex.hmreader.app.biz.user.IUserModule;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class VoiceTokenPresenter extends BasePresenter<TokenCallback> {

    @SuppressLint("CheckResult")
    public void loadToken() {
        IUserModule userModule = ModuleRegistry.getUserModule();
        TokenRepository repository = new TokenRepository();
        Observable<DTO<Token>> observable;
        // getUser() is only read once isLogin() is true, and each branch just logs which case
        // applies before choosing the repository call.
        if (userModule.isLogin()) {
            String phoneNum = userModule.getUser().getPhoneNum();
            if (StringUtils.isNotBlank(phoneNum)) {
                Logging.d("KeepVoiceModule", "登录用户并已绑定手机号：" + phoneNum);
                observable = repository.fetchToken(phoneNum);
            } else {
                Logging.d("KeepVoiceModule", "登录用户未绑定手机号");
                observable = repository.fetchDefaultToken();
            }
        } else {
            Logging.d("KeepVoiceModule", "游客登录未绑定手机号");
            observable = repository.fetchDefaultToken();
        }

        observable.subscribe(new Consumer<DTO<Token>>() {
            @Override
            public void accept(DTO<Token> tokenDTO) throws Exception {
                handleToken(tokenDTO);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleTokenError(throwable);
            }
        });
    }

    /**
     * Nothing is delivered when no view is attached. On success the DTO's data is passed on;
     * otherwise its returnCode and message are.
     */
    private void handleToken(DTO<Token> tokenDTO) throws Exception {
        TokenCallback tokenCallback = getView();
        if (tokenCallback != null) {
            if (tokenDTO.success()) {
                tokenCallback.onTokenReceived(tokenDTO.data);
            } else {
                tokenCallback.onTokenFailed(tokenDTO.returnCode, tokenDTO.message);
            }
        }
    }

    /**
     * Thrown errors reach the view as code -9999 with the throwable's message. Unlike
     * VoiceTaskPresenter, this path does not call ExceptionHandler.
     */
    private void handleTokenError(Throwable throwable) throws Exception {
        TokenCallback tokenCallback = getView();
        if (tokenCallback != null) {
            tokenCallback.onTokenFailed("-9999", throwable.getMessage());
        }
    }
}
