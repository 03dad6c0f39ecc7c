package com.alnedex.hmreader.app.biz.keepvoice.repository;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.keepvoice.domain.Token;
import com.alnedex.hmreader.app.biz.keepvoice.repository.api.KeepVoiceApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class TokenRepository {

    /**
     * Requests a token for the given user. The work runs on the IO scheduler and results are
     * delivered on the Android main thread.
     */
    public Observable<DTO<Token>> fetchToken(String userId) {
        return KeepVoiceApi.requestToken(userId, 0)
                .flatMap(new Function<ResultDto<Token>, ObservableSource<DTO<Token>>>() {
                    @Override
                    public ObservableSource<DTO<Token>> apply(ResultDto<Token> result) throws Exception {
                        // Logs the raw response body before it is converted to a DTO.
                        Logging.d("TokenRepository", result.rawBody);
                        return Observable.just(result.copy());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Same as fetchToken, but with a null user id. The second argument stays 0 in both calls.
     */
    public Observable<DTO<Token>> fetchDefaultToken() {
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
