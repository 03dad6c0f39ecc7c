/*
 * Saves the reader's chosen preference ids, but only after the user module confirms a user id for
 * the given tag. The user-id lookup is flat-mapped into either the save request from PreferenceApi
 * or an already-failed result. Either way, subscribers see one ResultDto<Void> stream.
 */
package com.alnedex.hmreader.app.biz.user.readpreferences.model;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.readpreferences.model.remote.PreferenceApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

public class PreferenceRepository {

    public Observable<ResultDto<Void>> savePreferences(final List<Integer> preferenceIds, final Object tag) {
        return ModuleRegistry.getUserModule().queryNeedUserId(tag)
                .flatMap(new Function<DTO<String>, ObservableSource<ResultDto<Void>>>() {
                    @Override
                    public ObservableSource<ResultDto<Void>> apply(DTO<String> dto) throws Exception {
                        Observable<ResultDto<Void>> observable;
                        if (dto.success()) {
                            observable = PreferenceApi.postPreferences(preferenceIds, tag);
                        } else {
                            // A failed lookup becomes a save result carrying its error type,
                            // return code, message, exception and the caller's tag, so the HTTP
                            // request is never sent.
                            ResultDto<Void> errDto = new ResultDto<>(dto.errorType);
                            errDto.setBusiError(dto.returnCode, dto.message).setTag(tag).setExp(dto.exp);
                            observable = Observable.just(errDto);
                        }
                        return observable;
                    }
                });
    }

}
