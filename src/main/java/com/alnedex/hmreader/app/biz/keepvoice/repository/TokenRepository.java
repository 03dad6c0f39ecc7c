package com.alnedex.hmreader.app.biz.keepvoice.repository;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.keepvoice.repository.api.KeepVoiceRemoteApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.c_2;
import io.reactivex.f;
import io.reactivex.functions.Function;

public class TokenRepository {

    /**
     * Sends an SMS code and returns its result as a DTO, observed on the main thread.
     */
    public c_2<DTO<Void>> requestToken(String baseUrl) {
        return KeepVoiceRemoteApi.sendSmsCode(baseUrl).a(new Function<ResultDto<Void>, f<DTO<Void>>>() {
            @Override
            public f<DTO<Void>> apply(ResultDto<Void> voidResultDto) throws Exception {
                // Logs the whole raw response body.
                Logging.d("TokenRepository", voidResultDto.rawBody);
                // Converts the ResultDto into the DTO type the presenter expects.
                return c_2.b(voidResultDto.copy());
            }
        }).b(io.reactivex.e.a_2.a()).a(AndroidSchedulers.mainThread());
    }

}
