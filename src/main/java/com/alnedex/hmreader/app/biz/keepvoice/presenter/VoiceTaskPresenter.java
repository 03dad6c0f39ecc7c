/*
 * Submits a request through TokenRepository.requestToken and reports the outcome to an attached
 * VoiceTaskView. A DTO reply goes to onSubmitSuccess or onSubmitError depending on its success
 * flag. A thrown error is first passed to ExceptionHandler and then reported with code -9999. Both
 * paths fetch the view at delivery time and do nothing if none is attached.
 */
package com.alnedex.hmreader.app.biz.keepvoice.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.keepvoice.repository.TokenRepository;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.functions.Consumer;

public class VoiceTaskPresenter extends BasePresenter<VoiceTaskPresenter.VoiceTaskView> {

    @SuppressLint("CheckResult")
    public void submitVoice(final String baseUrl) {
        TokenRepository repository = new TokenRepository();
        repository
                .requestToken(baseUrl)
                .subscribe(new Consumer<DTO<Void>>() {
                    @Override
                    public void accept(DTO<Void> o) throws Exception {
                        handleSubmitResult(baseUrl, o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleSubmitError(throwable);
                    }
                });
    }

    /**
     * On success baseUrl is passed back unchanged; on failure the server's returnCode and message
     * are forwarded as they are.
     */
    private void handleSubmitResult(String baseUrl, DTO<Void> o) throws Exception {
        VoiceTaskView view = getView();
        if (o.success()) {
            if (view != null) {
                view.onSubmitSuccess(baseUrl);
            }
        } else {
            if (view != null) {
                view.onSubmitError(o.returnCode, o.message);
            }
        }
    }

    private void handleSubmitError(Throwable throwable) throws Exception {
        ExceptionHandler.handle(throwable);
        VoiceTaskView view = getView();
        if (view != null) {
            // -9999 marks a thrown error rather than a code from a server reply;
            // VoiceTokenPresenter uses the same value.
            view.onSubmitError("-9999", throwable.getMessage());
        }
    }


    public interface VoiceTaskView {

        void onSubmitSuccess(String baseUrl);

        void onSubmitError(String errCode, String errMsg);

    }
}
