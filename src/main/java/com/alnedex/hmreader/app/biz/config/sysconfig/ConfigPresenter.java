/*
 * Loads system config through the Rx request and reports to the attached ConfigView on the main
 * thread. requestConfig posts onLoadStart, records the start time, builds the request and its two
 * handlers, and then subscribes. A result that is not a success and an Rx error both go to
 * handleError. handleError resubscribes with the same handlers while less than 7 seconds have
 * passed; after that it reports the error. After the final outcome, the view gets its result
 * callback, then onLoadFinish, and is then detached.
 */
package com.alnedex.hmreader.app.biz.config.sysconfig;

import android.annotation.SuppressLint;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.callback.ConfigView;
import com.alnedex.hmreader.app.biz.config.cache.ConfigCache;
import com.alnedex.hmreader.app.biz.config.remote.ConfigRepository;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 系统配置presenter
 */

public class ConfigPresenter extends BasePresenter<ConfigView> {

    /**
     * Kept in fields so handleError can resubscribe the same request with the same handlers for a
     * retry.
     */
    private Observable<ResultDto<ConfigInfo>> request;
    private Consumer<ResultDto<ConfigInfo>> successHandler;
    private Consumer<Throwable> errorHandler;
    /**
     * Set once per requestConfig call and not reset by retries, so the 7 second window is measured
     * from the first attempt.
     */
    private long startTime;
    private int retryCount;

    @SuppressLint("CheckResult")
    public void requestConfig() {
        // The view is captured once here, and the success handler reports to this instance, while
        // handleError looks up the view again.
        final ConfigView view = getView();
        if (view != null) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    view.onLoadStart();
                }
            });
        }
        retryCount = 0;
        startTime = System.currentTimeMillis();
        Logging.d("ConfigPresenter2", "开始请求系统配置接口");
        // observeOn moves the handlers, and the view callbacks they make, onto the main thread.
        request = ConfigRepository.createConfigRequest().observeOn(AndroidSchedulers.mainThread());
        successHandler = new Consumer<ResultDto<ConfigInfo>>() {
            @Override
            public void accept(ResultDto<ConfigInfo> result) throws Exception {
                if (result.success()) {
                    Logging.d("ConfigPresenter2", "请求系统配置接口成功，耗时：" + (System.currentTimeMillis() - startTime) + "ms");
                    ConfigInfo info = result.data;
                    if (info != null) {
                        ConfigCache.setConfig(info);
                        long localTime = System.currentTimeMillis();
                        // Stores server time minus device time; for example, a server value of
                        // 1,000,500 and a device clock of 1,000,000 give 500.
                        PreferenceUtils.getInstance().putLong("time_millis_gap", info.getTime() - localTime);
                        // Defaults are filled after the object is cached; because the cache holds
                        // this same instance, readers of the cache see the filled values.
                        ConfigInfo.setDefaultChapterScope(info);
                        AppConfigHelper.saveConfig(info);
                    }
                    if (view != null) {
                        // result.data is passed on even when it is null.
                        view.onLoadSuccess(result.data, retryCount);
                        view.onLoadFinish();
                        detachView();
                    }
                } else {
                    IflyException e = new IflyException(result.returnCode, result.message, result.exp);
                    handleError(e);
                }
            }
        };
        errorHandler = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                IflyException e = IflyException.getExceptionFromThrowable(throwable);
                handleError(e);
            }
        };
        request.subscribe(successHandler, errorHandler);
    }

    private void handleError(IflyException error) {
        final ConfigView view = getView();
        // 请求开始 7 秒内失败则重新请求
        if (System.currentTimeMillis() - startTime >= 7000) {
            Logging.e("ConfigPresenter2", "请求系统配置接口失败，耗时：" + (System.currentTimeMillis() - startTime) + "ms");
            if (view != null) {
                view.onLoadError(error, retryCount);
                view.onLoadFinish();
                detachView();
            }
        } else {
            retryCount++;
            Logging.d("ConfigPresenter2", "重试请求系统配置接口，重试第" + retryCount + "次");
            request.subscribe(successHandler, errorHandler);
        }

    }
}
