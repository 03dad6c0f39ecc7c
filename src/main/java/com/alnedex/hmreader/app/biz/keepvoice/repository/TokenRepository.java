/*
 * Wraps three KeepVoiceApi calls into Observables of DTO for the presenters. Each method logs the
 * raw response body and turns the ResultDto into a DTO with copy(). It then runs the request on
 * the RxJava io scheduler and delivers results on the Android main thread, so presenter callbacks
 * can touch views directly. requestToken serves VoiceTaskPresenter, while fetchToken and
 * fetchDefaultToken serve VoiceTokenPresenter.
 */
package com.alnedex.hmreader.app.biz.keepvoice.repository;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.keepvoice.api.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.domain.Token;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class TokenRepository {

    public Observable<DTO<Void>> requestToken(String baseUrl) {
        // Calls KeepVoiceApi.sendSmsCode with baseUrl and relays its reply as DTO<Void>, which
        // carries no payload.
        return KeepVoiceApi.sendSmsCode(baseUrl).flatMap(new Function<ResultDto<Void>, ObservableSource<DTO<Void>>>() {
            @Override
            public ObservableSource<DTO<Void>> apply(ResultDto<Void> voidResultDto) throws Exception {
                Logging.d("TokenRepository", voidResultDto.rawBody);
                // flatMap with just() emits exactly one converted item per reply, which acts the
                // same as a map.
                return Observable.just(voidResultDto.copy());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DTO<Token>> fetchToken(String userId) {
        // userId here is the phone number passed in by VoiceTokenPresenter; this class passes 0 as
        // the second argument in both token calls.
        return KeepVoiceApi.requestToken(userId, 0)
                .flatMap(new Function<ResultDto<Token>, ObservableSource<DTO<Token>>>() {
                    @Override
                    public ObservableSource<DTO<Token>> apply(ResultDto<Token> result) throws Exception {
                        Logging.d("TokenRepository", result.rawBody);
                        return Observable.just(result.copy());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    public Observable<DTO<Token>> fetchDefaultToken() {
        // Uses the same pipeline as fetchToken but with a null user id, the path taken for users
        // without a bound phone number.
        return KeepVoiceApi.requestToken(null, 0)
                .flatMap(new Function<ResultDto<Token>, ObservableSource<DTO<Token>>>() {
                    @Override
                    public ObservableSource<DTO<Token>> apply(ResultDto<Token> result) throws Exception {
                        Logging.d("TokenRepository", result.rawBody);
                        return Observable.just(result.copy());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
