/*
 * Wraps the error-report API for the reading settings: it loads the list of error types, and it
 * submits an error report only after the user module returns a user id.
 */
package com.alnedex.hmreader.app.biz.book.reading.data;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.ErrorType;
import com.alnedex.hmreader.app.biz.book.reading.data.remote.ErrorReportApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

public class ReadSettingsFacade {

    public Observable<ResultDto<List<ErrorType>>> loadErrorTypes(int start, Object tag) {
        return ErrorReportApi.fetchErrorTypes(start, tag);
    }

    /**
     * The report is sent only when the user-id query succeeds. Otherwise no request is made, and a
     * single ResultDto is emitted carrying the query's error type, return code, message and
     * exception plus the caller's tag, so subscribers get the same result type on both paths.
     */
    public Observable<ResultDto<Void>> ensureLoggedIn(final ErrorReportApi.ErrorReport report, final Object tag) {
        return ModuleRegistry.getUserModule().queryNeedUserId(tag)
                .flatMap(new Function<DTO<String>, ObservableSource<ResultDto<Void>>>() {
                    @Override
                    public ObservableSource<ResultDto<Void>> apply(DTO<String> userIdDto) throws Exception {
                        Observable<ResultDto<Void>> result;
                        if (userIdDto.success()) {
                            result = ErrorReportApi.submitErrorReport(report, tag);

                        } else {
                            ResultDto<Void> error = new ResultDto<>(userIdDto.errorType);
                            error.setBusiError(userIdDto.returnCode, userIdDto.message).setTag(tag).setExp(userIdDto.exp);
                            result = Observable.just(error);
                        }

                        return result;
                    }
                });
    }
}
